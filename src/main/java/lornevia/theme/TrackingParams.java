package lornevia.theme;

import android.os.Bundle;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.torrobex.sdk.InternalRequestInfo;

import org.json.JSONObject;

/**
 * Builds the event bundles the SDK's handlers act on (AD_EVENT for a trigger, VIDEO_VIEW for a
 * video view) and the tracking props ("props", keyed by ParamKey wire names) they report. The
 * campaign's tracking_config is the triggers' macro config ("tracking_source"); a campaign with
 * one also gets the secondary report.
 */
public final class TrackingParams {
    private TrackingParams() {
    }

    public static void put(JSONObject json, ParamKey key, Object value) {
        try {
            json.put(ParamKey.toWireName(key), value);
        } catch (Exception e) {
            Logger4.logException(e);
        }
    }

    /** The campaign's ids. */
    public static JSONObject createCampaignParams(AdData2 ad) {
        JSONObject json = new JSONObject();
        put(json, ParamKey.AD_ID, ad.getAdId());
        put(json, ParamKey.CAMPAIGN_ID, ad.getCampaignId());
        put(json, ParamKey.CREATIVE_ID, ad.getCreativeId());
        return json;
    }

    /** The campaign's ids with the ad unit and provider it came from. */
    public static JSONObject createUnitParams(AdData2 ad) {
        JSONObject json = createCampaignParams(ad);
        put(json, ParamKey.UNIT_ID, ad.getUnitId());
        put(json, ParamKey.PROVIDER_ID, ad.getProviderId());
        return json;
    }

    public static JSONObject fromAdData(AdData2 ad) {
        return ad.getUnitId() == -1 ? createCampaignParams(ad) : createUnitParams(ad);
    }

    private static void putCommon(Bundle bundle, JSONObject props, AdData2 ad, String placement,
            TriggerResponse response, InternalRequestInfo info) {
        if (ad != null) {
            bundle.putString("campaign_id", ad.getCampaignId());
            bundle.putBoolean("secondary", ad.getTrackingConfig() != null);
        }
        // The trigger's macro config: the campaign's tracking config, else an empty one.
        bundle.putString("tracking_source", ad != null && ad.getTrackingConfig() != null
                ? ad.getTrackingConfig().toString() : "{}");
        bundle.putString("placement", placement);
        if (response != null) {
            bundle.putParcelable("response", response);
        }
        if (info != null) {
            bundle.putParcelable("request_info", info);
        }
        bundle.putString("props", props.toString());
    }

    /** AD_EVENT for a trigger of a campaign; can_tracking is 1 for the trigger's first firing. */
    public static Bundle build(TriggerRequest request, TriggerResponse response) {
        AdData2 ad = request.campaign;
        JSONObject props = ad != null ? fromAdData(ad) : new JSONObject();
        put(props, ParamKey.TOKEN, request.actionName);
        put(props, ParamKey.PLACEMENT, request.placementGroup);
        put(props, ParamKey.PLACE, request.priority);
        put(props, ParamKey.AD_ELAPSED_TIME, request.endTime);
        put(props, ParamKey.AD_DURATION, request.duration);
        if (request.errorMessage != null) {
            put(props, ParamKey.ERROR_MESSAGE, request.errorMessage);
        }
        if (request.request != null) {
            put(props, ParamKey.APP_REQ_TOKEN, request.expireTime);
            put(props, ParamKey.AUDIENCE_TAGS, new org.json.JSONArray(request.request.getTagList()));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", EventType.AD_EVENT.ordinal());
        bundle.putInt("ad_event_type", request.triggerType.ordinal());
        bundle.putInt("can_tracking", request.hasTriggerCondition ? 1 : 0);
        putCommon(bundle, props, ad, request.placementGroup, response, request.request);
        return bundle;
    }

    /** VIDEO_VIEW of a campaign's video, with how much of it was watched. */
    public static Bundle build(String token, String clickUrl, boolean completed, AdData2 ad, int place, int progress,
            int percent, int duration, long startTime, int mediaType, int adType, long startPosition,
            long endPosition, int layoutType, long lastPosition, InternalRequestInfo info) {
        JSONObject props = fromAdData(ad);
        put(props, ParamKey.TOKEN, token);
        put(props, ParamKey.PLACE, place);
        put(props, ParamKey.ENGAGED, completed);
        put(props, ParamKey.AD_ELAPSED_TIME, progress);
        put(props, ParamKey.PERCENTAGE, percent);
        put(props, ParamKey.AD_DURATION, duration);
        put(props, ParamKey.DURATION, lastPosition);
        if (info != null) {
            put(props, ParamKey.PLACEMENT, info.getPlacement());
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", EventType.VIDEO_VIEW.ordinal());
        putCommon(bundle, props, ad, info != null ? info.getPlacement() : null,
                ad.findTrigger("*", EventType2.VIDEO_VIEW), info);
        return bundle;
    }

    public static JSONObject buildEventProps(Bundle data) throws Exception {
        return new JSONObject(data.getString("props"));
    }

    public static JSONObject buildVideoViewProps(Bundle data) throws Exception {
        return new JSONObject(data.getString("props"));
    }

    /** Only campaigns with a tracking config have a secondary report. */
    public static boolean skipsSecondaryTracking(Bundle data) {
        return !data.getBoolean("secondary");
    }

    public static JSONObject buildSecondaryEventProps(Bundle data) throws Exception {
        JSONObject props = buildEventProps(data);
        props.put("tracking_config", new JSONObject(data.getString("tracking_source")));
        return props;
    }

    public static JSONObject buildSecondaryVideoViewProps(Bundle data) throws Exception {
        return buildSecondaryEventProps(data);
    }
}
