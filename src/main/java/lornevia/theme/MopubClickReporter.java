/*
 * Sends one click report. reportClick drops a null record, and sendClickRequest drops records
 * without a URL or when the network is down. Otherwise it builds a MoPub AdRequest for the URL and
 * adds it to the MoPub Networking request queue. The outcome is only logged, and timestamp and
 * retryCount are not read here.
 */
package lornevia.theme;

import android.content.Context;

import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;

/**
 * 点击上报
 * */
public class MopubClickReporter {
    static final String TAG = MopubClickReporter.class.getSimpleName();

    private Context context = null;

    public MopubClickReporter(Context context) {
        this.context = context;
    }

    public void reportClick(MopubClickData clickData) {
        if(clickData != null) {
            sendClickRequest(clickData);
        }
    }

    private void sendClickRequest(final MopubClickData clickData) {
        if (clickData == null || clickData.requestUrl == null) {
            DxLogger.logDebug(TAG, "Mopub MopubClickReporter.taskRequest(), 上报MoPub点击数据异常!");
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            DxLogger.logDebug(TAG, "Mopub MopubClickReporter.taskRequest(), 上报MoPub点击无网络!");
            return;
        }
        DxLogger.logDebug(TAG, "Mopub click requestURL: " + clickData.requestUrl);
        // The listener only logs, so a failed request is not sent again by this class.
        AdRequest adRequest = new AdRequest(
                clickData.requestUrl,
                AdFormat.NATIVE,
                clickData.adUnitId,
                context,
                new AdRequest.Listener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        DxLogger.logDebug(TAG, "Mopub click fail to report requestURL: " + clickData.requestUrl);
                    }

                    @Override
                    public void onSuccess(final AdResponse response) {
                        DxLogger.logDebug(TAG, "Mopub click success to report requestURL: " + clickData.requestUrl);
                    }
                }
        );
        // Adding to the request queue returns at once; the request runs asynchronously and the
        // listener is called later.
        Networking.getRequestQueue(context).add(adRequest);
    }
}
