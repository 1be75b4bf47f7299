package lornevia.theme;

import android.content.Context;

import com.duapps.ad.entity.AdData;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Reports what happens to a handed-out ad to the SDK's stats server, one record per event: its
 * key names the event ("show", "click", "open", "close", "dismiss", "impression", "register";
 * "is..." for an interstitial's), with the sid and, where the caller gives them, the network and
 * the ad id.
 */
public final class AdEventReporter {

    private AdEventReporter() {
    }

    public static void reportShow(Context context, int sid, long adId) {
        report(context, "show", sid, null, adId);
    }

    public static void reportAdShow(Context context, int sid, String network, long adId) {
        report(context, "show", sid, network, adId);
    }

    /** A show of a MoPub banner. */
    public static void b(Context context, int sid, String network, long adId) {
        report(context, "show", sid, network, adId);
    }

    /** A display of an Ogury interstitial. */
    public static void g(Context context, int sid) {
        report(context, "isshow", sid, null, 0);
    }

    public static void reportInterstitialShow(Context context, int sid) {
        report(context, "isshow", sid, null, 0);
    }

    public static void reportImpression(Context context, int sid) {
        report(context, "impression", sid, null, 0);
    }

    public static void reportImpression(Context context, int sid, String network, long adId) {
        report(context, "impression", sid, network, adId);
    }

    public static void reportAdImpression(Context context, AdItem item) {
        report(context, "impression", item.getSlot(), item.getLabel(), item.getAdData().a);
    }

    public static void reportRegisterView(Context context, int sid) {
        report(context, "register", sid, null, 0);
    }

    public static void reportRegisterEvent(Context context, int sid, long adId) {
        report(context, "register", sid, null, adId);
    }

    /** A click on an ad of the SDK's own server. */
    public static void reportClick(Context context, AdData data) {
        report(context, "click", data.y, data.z, data.a);
    }

    public static void reportClick(Context context, int sid) {
        report(context, "click", sid, null, 0);
    }

    public static void reportClick(Context context, int sid, long adId) {
        report(context, "click", sid, null, adId);
    }

    public static void reportAdClick(Context context, int sid, long adId) {
        report(context, "click", sid, null, adId);
    }

    public static void reportClickEvent(Context context, int sid, long adId) {
        report(context, "click", sid, null, adId);
    }

    /** A click on a MoPub banner. */
    public static void b(Context context, int sid, long adId) {
        report(context, "click", sid, null, adId);
    }

    public static void reportInterstitialClick(Context context, int sid) {
        report(context, "isclick", sid, null, 0);
    }

    public static void reportOpen(Context context, int sid) {
        report(context, "open", sid, null, 0);
    }

    public static void reportAdOpened(Context context, int sid) {
        report(context, "open", sid, null, 0);
    }

    public static void reportInterstitialClose(Context context, int sid) {
        report(context, "isclose", sid, null, 0);
    }

    /** A close of an Ogury interstitial. */
    public static void h(Context context, int sid) {
        report(context, "isclose", sid, null, 0);
    }

    public static void reportDismiss(Context context, int sid) {
        report(context, "dismiss", sid, null, 0);
    }

    /** The network and the ad id are written only when given (a network, an id other than 0). */
    private static void report(Context context, String key, int sid, String network, long adId) {
        try {
            JSONStringer record = new JSONStringer().object().key("key").value(key).key("sid").value(sid);
            if (network != null) {
                record.key("net").value(network);
            }
            if (adId != 0) {
                record.key("id").value(adId);
            }
            StatReporter.getInstance(context).report(key, record.key("ts").value(System.currentTimeMillis())
                    .endObject().toString(), 1);
        } catch (JSONException e) {
            DxLogger.logDebug("AdEventReporter", "bad record: " + e);
        }
    }
}
