package lornevia.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath lookups below one node of a VAST document. Paths are relative to the node.
 */
public class VastXmlUtils {

    /**
     * Trimmed text of a required element; a missing node or element throws VAST_VALIDATION.
     */
    public static String getText(XPath xpath, Node node, String path) throws VastParseException, XPathExpressionException {
        Node found = getNode(xpath, node, path);
        if (found == null) {
            throw new VastParseException("Missing " + path, VastErrorCode.VAST_VALIDATION);
        }
        return found.getTextContent().trim();
    }

    /**
     * Trimmed text of an optional element, or null when it is absent.
     */
    public static String getValue(XPath xpath, Node node, String path) throws XPathExpressionException {
        Node found = getNode(xpath, node, path);
        return found == null ? null : found.getTextContent().trim();
    }

    /**
     * Trimmed, non-empty texts of every matching element, in document order.
     */
    public static List<String> getTextList(XPath xpath, Node node, String path) throws XPathExpressionException {
        List<String> texts = new ArrayList<String>();
        NodeList nodes = getNodeList(xpath, node, path);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            VastUtils2.addIfNotEmpty(texts, nodes.item(i).getTextContent().trim());
        }
        return texts;
    }

    public static Node getNode(XPath xpath, Node node, String path) throws XPathExpressionException {
        if (node == null) {
            return null;
        }
        return (Node) xpath.evaluate(path, node, XPathConstants.NODE);
    }

    /**
     * Matching elements; null when the node is missing or, for a "parent/*" path, when the parent
     * element itself is absent (an empty parent gives an empty list).
     */
    public static NodeList getNodeList(XPath xpath, Node node, String path) throws XPathExpressionException {
        if (node == null) {
            return null;
        }
        if (path.endsWith("/*") && getNode(xpath, node, path.substring(0, path.length() - 2)) == null) {
            return null;
        }
        return (NodeList) xpath.evaluate(path, node, XPathConstants.NODESET);
    }

    /**
     * TrackingEvents/Tracking urls by event name; a progress event is keyed "progress-" plus its
     * offset, e.g. "progress-30%".
     */
    public static Map<String, List<String>> getTrackingEvents(XPath xpath, Node node) throws XPathExpressionException {
        Map<String, List<String>> events = new HashMap<String, List<String>>();
        NodeList nodes = getNodeList(xpath, node, "TrackingEvents/Tracking");
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            Node tracking = nodes.item(i);
            String event = xpath.evaluate("@event", tracking);
            if (TrackingEvent.progress.name().equals(event)) {
                event = event + "-" + xpath.evaluate("@offset", tracking);
            }
            List<String> urls = events.get(event);
            if (urls == null) {
                urls = new ArrayList<String>();
                events.put(event, urls);
            }
            VastUtils2.addIfNotEmpty(urls, tracking.getTextContent().trim());
        }
        return events;
    }
}
