/*
 * Holds the priority, depth and threshold of one preload rule. fromJson's fallbacks (0, 1, 0)
 * equal the constructor's defaults, so a missing or non-numeric key keeps the default and only
 * null input returns null. PolicyGroup.findPolicy compares threshold against a segment percentage.
 */
package lornevia.theme;

import org.json.JSONObject;

public class PreloadPolicy
{
    private int priority;
    private int depth;
    private int threshold;

    public PreloadPolicy()
    {
        priority = 0;
        depth = 1;
        threshold = 0;
    }

    public static PreloadPolicy fromJson(JSONObject json)
    {
        PreloadPolicy policy = null;
        if (json != null)
        {
            policy = new PreloadPolicy();
            policy.priority = json.optInt("priority", 0);
            policy.depth = json.optInt("depth", 1);
            policy.threshold = json.optInt("threshold", 0);
        }
        return policy;
    }

    public int getPriority()
    {
        return priority;
    }

    public int getDepth()
    {
        return depth;
    }

    public int getThreshold()
    {
        return threshold;
    }
}
