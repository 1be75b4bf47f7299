/*
 * Hosts the click redirect full-screen in its own activity: it reads the target URL, the per-event
 * tracker URLs and the ad from the launch intent, shows a RedirectLayout bound to the shared
 * tracking store, and finishes itself when that layout reports the redirect is done.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.avocarrot.androidsdk.BaseModel;

import java.util.HashMap;
import java.util.List;

public class RedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = "";
        BaseModel adObject = null;
        HashMap<String, List<String>> urlTrackers = null;

        try {
            Intent intent = getIntent();
            url = intent.getStringExtra("URL");
            urlTrackers = (HashMap<String, List<String>>) intent.getSerializableExtra("urlTrackers");
            adObject = intent.getParcelableExtra("AdObject");
        } catch (Exception ignored) {
        }

        // If reading the extras threw, url keeps its empty default, so a missing, null or
        // unreadable URL closes the activity at once.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            setContentView(new RedirectLayout(this, FunnelAdController.getTrackingStore(), url, urlTrackers, adObject) {
                @Override
                void finishRedirect() {
                    RedirectActivity.this.finish();
                }
            });
            EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|RedirectActivity onCreate", null, "url", url);
        }
    }
}
