package lornevia.theme;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * An answer of one of the ad SDK's servers: its headers and its body as JSON (null when the body
 * is empty or no JSON).
 */
public class HttpResponse {
    public Map<String, List<String>> headers;
    public JSONObject json;
}
