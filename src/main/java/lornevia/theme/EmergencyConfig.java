package lornevia.theme;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An emergency notice parsed by EmergencyConfigParser: the package and url it concerns, whether
 * it replaces the current one, and its content entries.
 */
public class EmergencyConfig {
    private boolean replace;
    private String pkg;
    private String url;
    private final Map<String, String> content = new LinkedHashMap<String, String>();

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addContent(String key, String value) {
        content.put(key, value);
    }
}
