package lornevia.theme;

import javax.xml.xpath.XPath;

/**
 * Base of the VAST document parts; each part reads its node with the shared XPath when built.
 */
public class VastElement {
    final XPath root;

    VastElement(final XPath root) {
        this.root = root;
    }
}
