/*
 * Reads a Linear creative element. For an inline ad it reads the duration and media files. In both
 * modes it reads the tracking events and the ClickTracking, CustomClick and ClickThrough values
 * under VideoClicks. Wrapper mode uses a placeholder duration and an empty media list.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastLinear extends VastElement {
    String duration;
    List<VastMediaFile> mediaFiles;
    Map<String, List<String>> trackingEvents;
    // Video Clicks
    String clickTracking;
    String customClick;
    String clickThrough;

    VastLinear(final XPath root, final Node node, boolean isInline) throws VastParseException, XPathExpressionException{
        super(root);

        if(isInline) {
            this.duration = VastXmlUtils.getText(root,node, "Duration");

            // Early exit if there are no media files
            NodeList mediaFilesNode = VastXmlUtils.getNodeList(root, node, "MediaFiles/*");
            // Only a null list is rejected. A list of length zero leaves mediaFiles empty, and
            // VastAd.validateMp4 later reports NOT_FOUND_SUPPORTED_MEDIA_FILE.
            if( mediaFilesNode == null ){
                throw new VastParseException("Linear requires MediaFiles", VastErrorCode.VAST_VALIDATION);
            }

            mediaFiles = new ArrayList<VastMediaFile>();
            int len = mediaFilesNode.getLength();
            // Each child of MediaFiles becomes one VastMediaFile, in document order.
            for(int i=0; i< len; ++i){
                mediaFiles.add(new VastMediaFile(root, mediaFilesNode.item(i)));
            }
        }else {
            // This splits into only two parts, so VastUtils2.parseDuration would return -1 for it;
            // VastAd reads the duration only from inline ads.
            this.duration = "00:00";

            mediaFiles = new ArrayList<VastMediaFile>();
        }

        this.trackingEvents = VastXmlUtils.getTrackingEvents(root, node);



        // Each VideoClicks child gives one value, so VastAd adds at most one URL of each kind per
        // document.
        this.clickTracking = VastXmlUtils.getValue(root, node,"VideoClicks/ClickTracking");
        this.customClick = VastXmlUtils.getValue(root, node,"VideoClicks/CustomClick");
        this.clickThrough = VastXmlUtils.getValue(root, node,"VideoClicks/ClickThrough");
    }

    public String getDuration(){
        return duration;
    }
    public List<VastMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public String getClickTracking() {
        return clickTracking;
    }

    public String getCustomClick() {
        return customClick;
    }
}
