/*
 * Runs a single MoPub native ad request for one ad unit and slot, and turns the server's JSON into
 * an MPData object. run builds the request URL, asks the SDK config for permission under the key
 * unit ID plus slot, and sends the request. The listener then receives either a response or a
 * Volley error. Both listener paths call finishRequest for the same key and end in a
 * callback.onSuccess or onFail call, with timing reported from startTime.
 */
package lornevia.theme;

import android.content.Context;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.mopub.model.MPData;
import com.mopub.nativeads.MoPubNativeEx;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.locks.ReentrantLock;

/** mopub native ad loader */
public class MopubNativeLoader implements Runnable {
    final String logTag = MopubNativeLoader.class.getName();

    Context context = null;
    String unitId = null;
    int slotIndex;
    AdLoadCallback<MPData> callback = null;
    /**
     * Taken from SystemClock.elapsedRealtime at the start of run, so reported durations are
     * unaffected by wall-clock changes.
     */
    long startTime;

    public MopubNativeLoader(Context context, String unitId, int slotId, AdLoadCallback<MPData> callback) {
        this.context = context;
        this.unitId = unitId;
        this.slotIndex = slotId;
        this.callback = callback;
    }

    private AdRequest.Listener listener = new AdRequest.Listener() {
        @Override
        public void onSuccess(AdResponse response) {
            // The success event is reported and finishRequest called before the response is
            // checked, so an empty or JSON-less response still counts as a finished request.
            try {
                DxLogger.logDebug(logTag, "拉取Mopub广告数据成功!");
                BehaviorReporter.reportMopubEvent(context, slotIndex, 200, SystemClock.elapsedRealtime() - startTime);
                AdSdkConfig.getInstance(context).finishRequest(unitId + slotIndex);

                if (response == null) {
                    callback.onFail(4001, "AdResponse is Null.");
                    DxLogger.logDebug(logTag, "Mopub 广告数据返回为空!");
                    return;
                }

                if (!response.hasJson()) {
                    callback.onFail(4000, AdErrorConstants.INVALID_UNIT_ID_ERROR.getErrorMessage());
                    DxLogger.logDebug(logTag, "Mopub 无JSON广告数据!");
                    return;
                }

                // Required keys imptracker and clktracker throw JSONException when absent, which
                // the catch turns into a 4001 failure; the other keys use opt and stay null when
                // missing.
                MPData data = new MPData();
                data.D = System.currentTimeMillis();

                JSONObject jsonBody = response.getJsonBody();
                data.W = jsonBody.getJSONArray("imptracker");
                data.Y = jsonBody.getString("clktracker");
                data.X = unitId;

                data.a = -1999;
                data.g = (String) jsonBody.opt("iconimage");
                data.r = (String) jsonBody.opt("mainimage");
                data.b = (String) jsonBody.opt("title");
                data.C = (String) jsonBody.opt("ctatext");
                // The rating may arrive as a number or a string, and RatingParser handles both.
                data.k = RatingParser.parseRating(jsonBody.opt("starrating"));
                data.e = (String) jsonBody.opt("text");
                data.h = (String) jsonBody.opt("clk");
                data.m = 1;

                data.x = AdConfigManager.getInstance(context).getAppKey();
                data.y = slotIndex;
                data.z = "mopub";

                callback.onSuccess(200, data);
                DxLogger.logDebug(logTag, "Mopub 服务器返回结果:" + jsonBody.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFail(4001, e.toString());
                DxLogger.logDebug(logTag, "MoPub解析广告数据异常: " + e.toString());
            }
        }

        @Override
        public void onErrorResponse(VolleyError v) {
            AdSdkConfig.getInstance(context).finishRequest(unitId + slotIndex);
            callback.onFail(2001, AdError.INTERNAL_ERROR.getErrorMessage());
            DxLogger.logDebug(logTag, v.toString());
            DxLogger.logDebug(logTag, "拉取Mopub广告数据失败!");
            BehaviorReporter.reportMopubEvent(context, slotIndex, 2001, SystemClock
                    .elapsedRealtime() - startTime);
        }
    };

    @Override
    public void run() {
        // Taken first so that the failure paths below can also report elapsed time.
        startTime = SystemClock.elapsedRealtime();
        try {
            MoPubNativeEx nativeAd = new MoPubNativeEx(context, unitId, listener);
            String requestUrl = nativeAd.getRequestURL();
            DxLogger.logDebug(logTag, "requestUrl: " + requestUrl);
            ReentrantLock lock = new ReentrantLock();
            try {
                lock.lock();
                // When the SDK config refuses the key unitId + slotIndex, the loader fails with
                // 1002 and sends nothing; only accepted requests reach the listener, which calls
                // finishRequest for the same key.
                if (!AdSdkConfig.getInstance(context).tryStartRequest(unitId + slotIndex)) {
                    callback.onFail(1002, "This url is request too frequently.");
                    DxLogger.logDebug(logTag, "This url is request too frequently.");
                    return;
                } else {
                    nativeAd.requestNativeAd(requestUrl);
                }
            } finally {
                lock.unlock();
            }

        } catch (Exception e) {
            // Any exception while building or sending the request becomes a 4001 failure and a
            // -102 timing event.
            e.printStackTrace();
            callback.onFail(4001, e.toString());
            BehaviorReporter.reportMopubEvent(context, slotIndex,
                    -102, SystemClock.elapsedRealtime() - startTime);
        }
    }
}
