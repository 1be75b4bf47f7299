package lornevia.theme;

import com.avocarrot.vastparser.model.CompanionAd;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/**
 * Wrapper ad data, read from one Wrapper node: the next tag url and what the wrapper tracks.
 */
public class VastWrapper extends VastElement {
    String adTagUri;
    List<String> impressions;
    List<String> errors;
    VastLinear linear;
    List<CompanionAd> companionAds;

    VastWrapper(final XPath root, final Node node) throws VastParseException, XPathExpressionException {
        super(root);
        this.adTagUri = VastXmlUtils.getText(root, node, "VASTAdTagURI");
        this.impressions = VastXmlUtils.getTextList(root, node, "Impression");
        this.errors = VastXmlUtils.getTextList(root, node, "Error");
        Node linearNode = VastXmlUtils.getNode(root, node, "Creatives/Creative/Linear");
        this.linear = linearNode == null ? null : new VastLinear(root, linearNode, false);
        this.companionAds = CompanionAd.a(root, VastXmlUtils.getNodeList(root, node, "Creatives/Creative/CompanionAds/*"));
    }

    public String getAdTagUri() {
        return adTagUri;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<String> getErrors() {
        return errors;
    }

    public VastLinear getLinear() {
        return linear;
    }

    public List<CompanionAd> getCompanionAds() {
        return companionAds;
    }
}
