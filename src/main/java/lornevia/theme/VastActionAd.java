package lornevia.theme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad VastActionParser builds along a wrapper chain; toJson is what the VAST actions hand on.
 * errorCode -1 means no error.
 */
public class VastActionAd {
    String adId;
    String adSystem;
    String adTitle;
    String creativeId;
    long duration;
    String clickThrough;
    String adParameters;
    List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    long skipOffset;
    boolean hasSkipOffset;
    boolean skipOffsetIsPercent;
    boolean wrapper;
    String tagUri;
    boolean followRedirect;
    boolean multipleAds;
    int errorCode = -1;

    private final List<VastTrackingEvent> events = new ArrayList<VastTrackingEvent>();
    private final JSONArray extensions = new JSONArray();

    void addEvent(VastTrackingEvent event) {
        events.add(event);
    }

    void addExtension(JSONObject extension) {
        extensions.put(extension);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("ad_id", adId);
            json.putOpt("ad_system", adSystem);
            json.putOpt("ad_title", adTitle);
            json.putOpt("creative_id", creativeId);
            json.put("duration", duration);
            json.putOpt("click_through", clickThrough);
            json.putOpt("ad_parameters", adParameters);
            if (hasSkipOffset) {
                json.put("skip_offset", skipOffset);
                json.put("skip_offset_percent", skipOffsetIsPercent);
            }
            json.put("wrapper", wrapper);
            json.putOpt("tag_uri", tagUri);
            json.put("multiple_ads", multipleAds);
            json.put("error_code", errorCode);
            JSONArray files = new JSONArray();
            for (MediaFile file : mediaFiles) {
                files.put(file.toJson());
            }
            json.put("media_files", files);
            JSONArray tracking = new JSONArray();
            for (VastTrackingEvent event : events) {
                tracking.put(event.toJson());
            }
            json.put("tracking", tracking);
            json.put("extensions", extensions);
        } catch (Exception e) {
            Logger4.error(e);
        }
        return json;
    }
}
