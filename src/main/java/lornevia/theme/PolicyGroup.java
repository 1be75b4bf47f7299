/*
 * Holds a named set of PreloadPolicy entries plus auto-fetch and preload-depth settings read from
 * JSON. fromJson fills the list in JSON order, and findPolicy walks that order to pick a policy
 * for a segment percentage.
 */
package lornevia.theme;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyGroup
{
    private String name;
    private boolean autoFetch;
    private int allowPreloadDepth;
    private List<PreloadPolicy> policies;

    private PolicyGroup()
    {
        name = null;
        autoFetch = true;
        allowPreloadDepth = 1;
        policies = new LinkedList<PreloadPolicy>();
    }

    /**
     * "name" and "policies" are required: if either is missing or unreadable, or a policy entry is
     * not an object, the exception is swallowed and null is returned. auto_fetch and
     * allow_preload_depth fall back to true and 1.
     */
    public static PolicyGroup fromJson(JSONObject json)
    {
        PolicyGroup policyGroup = null;

        try {
            if (json != null)
            {
                PolicyGroup parsed = new PolicyGroup();
                parsed.name = json.getString("name");
                parsed.autoFetch = json.optBoolean("auto_fetch", true);
                parsed.allowPreloadDepth = json.optInt("allow_preload_depth", 1);

                JSONArray policies = json.getJSONArray("policies");
                if (policies != null)
                {
                    for (int i = 0; i < policies.length(); i++)
                    {
                        PreloadPolicy policy = PreloadPolicy.fromJson(policies.getJSONObject(i));
                        if (policy != null)
                        {
                            parsed.policies.add(policy);
                        }
                    }
                }
                policyGroup = parsed;
            }
        } catch (Exception e) {
        }
        return policyGroup;
    }

    public String getName()
    {
        return name;
    }

    public boolean getAutoFetch()
    {
        return autoFetch;
    }

    public int getAllowPreloadDepth()
    {
        return allowPreloadDepth;
    }

    /**
     * Returns the last policy in list order whose threshold is at most the percentage, not the one
     * with the highest threshold; thresholds [0, 50, 80] with 60 give the 50 one, and an empty
     * list or no match gives null.
     */
    public PreloadPolicy findPolicy(int segmentPercentage)
    {
        PreloadPolicy bestMatch = null;
        for (PreloadPolicy policy : policies)
        {
            if (segmentPercentage < policy.getThreshold()) {
                continue;
            }
            bestMatch = policy;
        }

        return bestMatch;
    }
}
