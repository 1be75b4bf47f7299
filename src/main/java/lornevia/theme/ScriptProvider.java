package lornevia.theme;

import org.json.JSONObject;

/**
 * What a provider script can call: the SDK function named func with the argument a, answering a
 * result object ({"value": ...} for the getters).
 */
public interface ScriptProvider {
    JSONObject dispatchFunction(String func, JSONObject a);
}
