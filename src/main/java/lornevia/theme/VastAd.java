/*
 * Collects one VAST ad from a chain of wrapper documents followed by a final inline document.
 * VastParser calls parse once per document on the same instance. Wrapper impressions, error URLs,
 * companions, tracking events and click trackers therefore build up ahead of the inline ones.
 * Title, description, duration, click-through and media files come only from the inline document.
 * validateMp4 then checks the result against the duration limit and the supported media type.
 */
package lornevia.theme;

import com.avocarrot.vastparser.model.CompanionAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VastAd {

    private String title;
    private String description;
    private long duration;

    private List<String> impressions      = new ArrayList<String>();
    private List<VastMediaFile> mediaFiles       = new ArrayList<VastMediaFile>();
    private String clickThroughUrl;
    private List<String> clickTrackingUrls = new ArrayList<String>();
    private List<String> customClickUrls   = new ArrayList<String>();
    private List<String> errorUrls         = new ArrayList<String>();
    private Map<String, List<String>> trackingEvents = new HashMap<String, List<String>>();
    private List<CompanionAd> companionAds = new ArrayList<CompanionAd>();

    /**
     * The lists and the tracking map only grow. A wrapper followed by an inline document gives the
     * wrapper's impressions first, then the inline ones.
     */
    void parse(VastDocument vast) throws VastParseException {

        if (vast == null) {
            throw new VastParseException("Null Vast Object", VastErrorCode.UNDEFINED);
        }

        // The top-level error of every document is collected, even when the document has neither a
        // wrapper nor an inline element.
        VastUtils2.addIfNotEmpty(errorUrls, vast.getError());

        if (vast.getWrapper() != null) {
            VastWrapper wrapper = vast.getWrapper();
            VastUtils2.addAll(impressions, wrapper.getImpressions());
            VastUtils2.addAll(errorUrls, wrapper.getErrors());
            VastUtils2.addAll(companionAds, wrapper.getCompanionAds());

            VastLinear linear = wrapper.getLinear();
            if (linear != null) {
                // Tracking lists are appended per event name, so a start URL from the wrapper and
                // one from the inline document both stay in the list.
                VastUtils2.mergeMap(trackingEvents, linear.getTrackingEvents());
                VastUtils2.addIfNotEmpty(clickTrackingUrls, linear.getClickTracking());
                VastUtils2.addIfNotEmpty(customClickUrls, linear.getCustomClick());
            }
        } else if (vast.getInLine() != null) {
            VastInLine inLine = vast.getInLine();

            VastUtils2.addAll(impressions, inLine.getImpressions());
            VastUtils2.addIfNotEmpty(errorUrls, inLine.getError());
            VastUtils2.addAll(companionAds, inLine.getCompanionAds());
            title = inLine.getTitle();
            description = inLine.getDescription();

            // VastInLine always builds its linear, so no null check is made here.
            VastLinear linear = inLine.getLinear();

            // A value with fewer than three parts becomes -1; "00:00:15" gives 15000 ms.
            duration = VastUtils2.parseDuration(linear.getDuration());
            clickThroughUrl = linear.getClickThrough();

            VastUtils2.mergeMap(trackingEvents, linear.getTrackingEvents());
            VastUtils2.addIfNotEmpty(clickTrackingUrls, linear.getClickTracking());
            VastUtils2.addIfNotEmpty(customClickUrls, linear.getCustomClick());
            VastUtils2.addAll(mediaFiles, linear.getMediaFiles());
        }
    }

    /**
     * Helper method for validating the video
     *
     * @return true if a supported mp4 media file is present
     * @throws MediaFileException if the video is too long or no supported mp4 media file exists
     */
    public boolean validateMp4() throws MediaFileException {

        // Early exit if large duration
        if (getDuration() > 30 * 1000) {
            // The limit is 30 * 1000 = 30000 ms. A 31000 ms ad fails here, while exactly 30000 ms
            // is accepted.
            throw new MediaFileException("MediaFile Duration is greater that valid maxDuration", VastErrorCode.VIDEO_DURATION);
        }

        // Returns on the first supported file. It never returns false; failure is always an
        // exception.
        for( VastMediaFile mf: mediaFiles){
            if( isSupportedMp4(mf)){
                return true;
            }
        }
       throw new MediaFileException("Missing mp4 MediaFile", VastErrorCode.NOT_FOUND_SUPPORTED_MEDIA_FILE);

    }

    public static boolean isSupportedMp4(VastMediaFile f){
        // Type and delivery must both match the constants, ignoring case. A null type or delivery
        // fails the check instead of throwing.
        if (VastMediaFile.SUPPORTED_TYPE.equalsIgnoreCase(f.getType()) && VastMediaFile.SUPPORTED_DELIVERY.equalsIgnoreCase(f.getDelivery())) {
            return true;
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The getters return the internal collections themselves, so changes made by a caller change
     * this ad.
     */
    public List<String> getImpressions() {
        return impressions;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    public List<String> getErrorUrls() {
        return errorUrls;
    }

    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

    public List<VastMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public List<CompanionAd> getCompanionAds() {
        return companionAds;
    }
}
