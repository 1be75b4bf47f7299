/*
 * Stand-in of the Avocarrot VAST parser's companion ad (com.avocarrot.vastparser.model.CompanionAd)
 * for this project: one <Companion> element of a VAST creative, read with XPath, with the
 * obfuscated members that the project's VAST code calls. Not the SDK's own code.
 */
package com.avocarrot.vastparser.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

public class CompanionAd {

    private final String imageUrl;
    private final String clickThrough;
    private final List<String> clickTracking = new ArrayList<String>();
    private final Map<String, List<String>> trackingEvents = new HashMap<String, List<String>>();

    CompanionAd(XPath xpath, Node node) throws XPathExpressionException {
        String type = xpath.evaluate("StaticResource/@creativeType", node);
        String image = xpath.evaluate("StaticResource", node).trim();
        this.imageUrl = type.toLowerCase().startsWith("image/") && image.length() > 0 ? image : null;
        this.clickThrough = xpath.evaluate("CompanionClickThrough", node).trim();
        NodeList clicks = (NodeList) xpath.evaluate("CompanionClickTracking", node, XPathConstants.NODESET);
        for (int i = 0; i < clicks.getLength(); i++) {
            clickTracking.add(clicks.item(i).getTextContent().trim());
        }
        NodeList events = (NodeList) xpath.evaluate("TrackingEvents/Tracking", node, XPathConstants.NODESET);
        for (int i = 0; i < events.getLength(); i++) {
            String event = xpath.evaluate("@event", events.item(i));
            List<String> urls = trackingEvents.get(event);
            if (urls == null) {
                urls = new ArrayList<String>();
                trackingEvents.put(event, urls);
            }
            urls.add(events.item(i).getTextContent().trim());
        }
    }

    /** The companions of a CompanionAds node list. */
    public static List<CompanionAd> a(XPath xpath, NodeList nodes) throws XPathExpressionException {
        List<CompanionAd> list = new ArrayList<CompanionAd>();
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            list.add(new CompanionAd(xpath, nodes.item(i)));
        }
        return list;
    }

    /** Tracking urls by event name. */
    public Map<String, List<String>> a() {
        return trackingEvents;
    }

    /** The static image url. */
    public String b() {
        return imageUrl;
    }

    /** Click-through url. */
    public String c() {
        return clickThrough;
    }

    /** Whether the companion has a static image this SDK can show. */
    public boolean d() {
        return imageUrl != null;
    }

    /** Click tracking urls. */
    public List<String> e() {
        return clickTracking;
    }
}
