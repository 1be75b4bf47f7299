/*
 * Sends impression reports. reportImpression drops a null record, and sendImpressionUrls checks
 * the URL array and the network. sendImpressionRequest then builds one MoPub AdRequest per array
 * entry and adds it to the MoPub Networking request queue. Results are only logged, and the
 * record's requestUrl, timestamp and retryCount are not read.
 */
package lornevia.theme;

import android.content.Context;

import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 展示上报
 * */
public class MopubImpressionReporter {
    static final String TAG = MopubImpressionReporter.class.getSimpleName();

    private Context context = null;

    public MopubImpressionReporter(Context context) {
        this.context = context;
    }

    public void reportImpression(MopubImpressionData data) {
        if(data != null) {
            sendImpressionUrls(data);
        }
    }

    /**
     * The URL requested comes from the array entry, not from data.requestUrl; data supplies only
     * the ad unit id.
     */
    private void sendImpressionRequest(final MopubImpressionData data, final String requestUrl) {
        AdRequest adRequest = new AdRequest(
                requestUrl,
                AdFormat.NATIVE,
                data.adUnitId,
                context,
                new AdRequest.Listener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        DxLogger.logDebug(TAG, "Mopub Impression fail to report requestURL: " + requestUrl);
                    }

                    @Override
                    public void onSuccess(final AdResponse response) {
                        DxLogger.logDebug(TAG, "Mopub Impression success to report requestURL: " + requestUrl);
                    }
                }
        );
        Networking.getRequestQueue(context).add(adRequest);
    }

    private void sendImpressionUrls(final MopubImpressionData data) {
        if (data == null || data.impressionUrls == null) {
            DxLogger.logDebug(TAG, "Mopub MopubClickReporter.taskRequest(), 上报MoPub展示数据异常!");
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable(context)) {
            DxLogger.logDebug(TAG, "Mopub MopubImpressionReporter.taskRequest(), 上报MoPub展示无网络!");
            return;
        }
        JSONArray arr = data.impressionUrls;
        try {
            // Example: an array of three URLs queues three independent requests, and an empty
            // array sends nothing. If getString throws, the URLs before it stay queued and the
            // rest are skipped.
            for (int i = 0, n = arr.length(); i < n; i++) {
                String requestUrl = arr.getString(i);
                DxLogger.logDebug(TAG, "Mopub Impression requestURL: " + requestUrl);
                sendImpressionRequest(data, requestUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
