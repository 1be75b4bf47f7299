package lornevia.theme;

import android.content.Context;

import org.json.JSONObject;

/**
 * Where the install-referrer library sends what it learns: events, context data, the referrer
 * and the install attribution.
 */
public interface Reporter {

    void report(JSONObject data);

    void reportEvent(String name);

    void reportReferrer(ReferrerSource referrer);

    void reportInstallInfo(ReferrerData data);

    void setSign(String sign);

    /** Rebuilds the device and app fields sent with every report. */
    void refresh();

    void updateContext(Context context);

    /** Throws when this reporter cannot send (no sign set). */
    void checkSender();
}
