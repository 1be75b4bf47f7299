/*
 * Parses a VAST response and follows wrapper redirects until an inline ad is reached. parse2 calls
 * parseXml, which builds a DOM from the string. parseDocument then merges it into the shared
 * VastAd and, for a wrapper, fetches the ad tag URI and recurses through parseXml. redirectCount
 * grows by one for each hop. Each of the checked failures, and any NullPointerException, leaves
 * parse2 as a TrackerException that holds the error URLs collected so far and a matching
 * VastErrorCode. vastAd and redirectCount live on the instance and are never reset, so one parser
 * handles one ad.
 */
package lornevia.theme;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VastParser {

    final XPath xpath;
    UrlFetcher fetcher;
    int maxRedirects;
    int redirectCount;
    VastAd vastAd;

    public VastParser(final int maxRedirects) {
        // The network fetcher takes the general vastLoadTimeout setting as its timeout.
        this(new HttpUrlFetcher(AdConfig2.getIntOrDefault("general", AdConfigKey.vastLoadTimeout)), maxRedirects);

    }
    /**
     * Accepts any UrlFetcher for the wrapper hops.
     */
    VastParser(UrlFetcher fetcher, int maxRedirects){
        xpath = XPathFactory.newInstance().newXPath();
        this.fetcher = fetcher;
        this.maxRedirects = maxRedirects;
        redirectCount = 0;
        vastAd = new VastAd();

    }

    public VastAd parse2(String xmlBody) throws TrackerException {


        // In case of Validation Error
        try {
            return parseXml(xmlBody);
        } catch (VastParseException ex1) {
            // The error URLs include every document parsed before the failure, so a wrapper's
            // error trackers are kept even when a later hop fails.
            throw new TrackerException(ex1, vastAd.getErrorUrls(), ex1.errorCode);
        } catch (SAXException e){
            throw new TrackerException(e, vastAd.getErrorUrls(), VastErrorCode.XML_PARSING_ERROR);
        } catch(ParserConfigurationException e){
            throw new TrackerException(e,vastAd.getErrorUrls(), VastErrorCode.XML_PARSING_ERROR);
        } catch(XPathExpressionException e){
            throw new TrackerException(e,vastAd.getErrorUrls(), VastErrorCode.XML_PARSING_ERROR);
        }
        // In case of Network Error
        catch (IOException ne) {
            // Any I/O failure, including an HTTP error on a wrapper hop, is reported as
            // VAST_TIMEOUT.
            throw new TrackerException(ne, vastAd.getErrorUrls(), VastErrorCode.VAST_TIMEOUT);
        }
        // Catch All the null pointer exceptions because there is a possibility of having bad vast file.
        catch(NullPointerException e){
            throw new TrackerException(e, vastAd.getErrorUrls(), VastErrorCode.VAST_VALIDATION);
        }
    }

    VastAd parseXml(String vastXmlDocument) throws VastParseException, IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        // Check for max redirections
        if (redirectCount > maxRedirects) {
             throw new VastParseException("Max Redirection happened", VastErrorCode.VAST_WRAPPER_LIMIT);
        }

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Whitespace-only text nodes are kept; the normalize call below merges adjacent text
        // nodes.
        dbFactory.setIgnoringElementContentWhitespace(false);
        // Do not resolve external entities from remote ad responses
        try {
            // If the parser rejects a feature, the exception is ignored, any remaining setting is
            // skipped, and parsing continues with the parser's defaults.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        Document doc = dbFactory.newDocumentBuilder().parse(new InputSource(new StringReader(vastXmlDocument)));
        doc.normalize();
        return parseDocument(doc);
    }

    VastAd parseDocument(Document doc) throws VastParseException, IOException, ParserConfigurationException, XPathExpressionException, SAXException {

        VastDocument vast = new VastDocument(xpath, doc);
        // Merging happens before the branch, so a wrapper's impressions and trackers are kept even
        // if a later hop fails.
        vastAd.parse(vast);

        if (vast.getWrapper() != null) {
            redirectCount++;
            // The recursion depth equals the number of wrapper hops, and the fetched body goes
            // back through the redirect check in parseXml.
            return parseXml(fetcher.fetch(vast.getWrapper().getAdTagUri()));
        } else if (vast.getInLine() != null) {
            return vastAd;
        }
        // Reached when a document has neither element; vastAd.parse has already collected its
        // top-level error URL.
        throw new VastParseException("Not found neither Wrapper nor InLine", VastErrorCode.NO_ADS);
    }
}
