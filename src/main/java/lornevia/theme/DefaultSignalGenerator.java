/*
 * Supplies a SignalGenerator that ignores the context and returns a new, empty JSON object on
 * every call.
 */
package lornevia.theme;

import android.content.Context;

import org.json.JSONObject;

@KeepAnnotation
public class DefaultSignalGenerator
        implements SignalGenerator {
    @Override
    public JSONObject buildSignals(Context context) {
        return new JSONObject();
    }
}
