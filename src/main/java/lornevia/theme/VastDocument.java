package lornevia.theme;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * One VAST response: the first ad's Wrapper or InLine, and the document-level Error url.
 */
public class VastDocument extends VastElement {
    private final VastWrapper wrapper;
    private final VastInLine inLine;
    private final String error;

    VastDocument(final XPath root, final Document doc) throws VastParseException, XPathExpressionException {
        super(root);
        Node wrapperNode = VastXmlUtils.getNode(root, doc, "/VAST/Ad/Wrapper");
        Node inLineNode = VastXmlUtils.getNode(root, doc, "/VAST/Ad/InLine");
        this.wrapper = wrapperNode == null ? null : new VastWrapper(root, wrapperNode);
        this.inLine = inLineNode == null ? null : new VastInLine(root, inLineNode);
        this.error = VastXmlUtils.getValue(root, doc, "/VAST/Error");
    }

    public VastWrapper getWrapper() {
        return wrapper;
    }

    public VastInLine getInLine() {
        return inLine;
    }

    public String getError() {
        return error;
    }
}
