/*
 * Reads the fields of an inline ad element with XPath queries relative to its node and exposes
 * them through getters for VastAd.parse.
 */
package lornevia.theme;

import com.avocarrot.vastparser.model.CompanionAd;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastInLine extends VastElement {
    String title;
    List<String> impressions;
    VastLinear linear;
    String description;
    String error;
    List<CompanionAd> companionAds;

    VastInLine(final XPath root, final Node node) throws VastParseException, XPathExpressionException{
        super(root);
        this.title = VastXmlUtils.getText(root,node,"AdTitle");
        this.impressions = VastXmlUtils.getTextList(root, node, "Impression");
        // Built with isInline true, so a null MediaFiles list throws VAST_VALIDATION out of this
        // constructor and stops the inline parse.
        this.linear = new VastLinear(root, VastXmlUtils.getNode(root, node, "Creatives/Creative/Linear"), true) ;
        this.description = VastXmlUtils.getValue(root, node, "Description");
        this.error = VastXmlUtils.getValue(root,node ,"Error");
        // The wildcard selects every child element of CompanionAds, whatever its tag, and the
        // whole list is passed to CompanionAd.a.
        NodeList companionAdNode = VastXmlUtils.getNodeList(root, node, "Creatives/Creative/CompanionAds/*");
        this.companionAds = CompanionAd.a(root, companionAdNode);

    }

    public String getTitle(){
        return title;
    }

    public List<String> getImpressions(){
        return impressions;
    }

    public VastLinear getLinear(){
        return linear;
    }

    public String getDescription(){
        return description;
    }

    public String getError(){
        return error;
    }

    public List<CompanionAd> getCompanionAds(){
        return companionAds;
    }
}
