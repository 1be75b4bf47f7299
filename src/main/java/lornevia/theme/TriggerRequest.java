/*
 * Mutable data holder for one trigger request. It bundles the trigger key and type, the campaign,
 * allow and block lists, weight and layer bounds, timing and status fields, and an optional JSON
 * payload. Most fields default to -1 or null as not-set values, and valid starts true.
 */
package lornevia.theme;

import com.torrobex.sdk.InternalRequestInfo;

import java.util.List;

import org.json.JSONObject;

public class TriggerRequest {
    public int priority;
    public int retryCount = 0;
    public String placementGroup = null;
    public EventType2 triggerType;
    public String triggerKey = null;
    public String actionName = null;
    public String contentType = null;
    public String source = null;
    public List<String> allowedCampaignIds;
    public List<String> blockedCampaignIds;
    public boolean valid = true;
    public boolean hasTriggerCondition;
    public AdData2 campaign = null;
    public int minWeight = -1;
    public int maxWeight = -1;
    public long timestamp = 0;
    public JSONObject payload = null;
    public String errorMessage = null;
    public long expireTime = -1L;
    public int layer = 1;
    public int maxLayer = -1;
    public long startTime = -1;
    public long endTime = -1;
    public int status = -1;
    public long duration = -1;
    public InternalRequestInfo request = null;


}
