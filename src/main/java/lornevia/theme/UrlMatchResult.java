package lornevia.theme;

import java.util.List;

/**
 * What ExgUrlResolver found for one url: whether a rule matched it and changed it, the id
 * parameter it wrote (key and id type), the matched host, and the url's query keys.
 */
public class UrlMatchResult {
    public boolean matched;
    public boolean modified;
    public String paramKey;
    public String idType;
    public String hostname;
    public List<String> keys;
    public String url;

    public UrlMatchResult(boolean matched, boolean modified, String paramKey, String idType, String hostname,
                          List<String> keys, String url) {
        this.matched = matched;
        this.modified = modified;
        this.paramKey = paramKey;
        this.idType = idType;
        this.hostname = hostname;
        this.keys = keys;
        this.url = url;
    }
}
