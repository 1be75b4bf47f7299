package lornevia.theme;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/**
 * One MediaFile of an inline linear: its url, MIME type and delivery.
 */
public class VastMediaFile extends VastElement {
    public static final String SUPPORTED_TYPE = "video/mp4";
    public static final String SUPPORTED_DELIVERY = "progressive";

    String url;
    String type;
    String delivery;

    VastMediaFile(final XPath root, final Node node) throws XPathExpressionException {
        super(root);
        this.url = node.getTextContent().trim();
        this.type = root.evaluate("@type", node);
        this.delivery = root.evaluate("@delivery", node);
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getDelivery() {
        return delivery;
    }
}
