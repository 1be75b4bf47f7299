package lornevia.theme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;

/**
 * Keeps the SDK's pre-fetched ads for later (by click url) and carries out an ad's click: opens
 * its click url (handleClick), and reports it too (recordClick).
 */
public class AdCacheWriter {
    private static final String PREFS = "du_ad_cache";
    private final Context context;

    public AdCacheWriter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void write(AdItem item, String url) {
        try {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(url, AdItem.toJson(item).toString()).apply();
        } catch (JSONException e) {
            DxLogger.logDebug("AdCacheWriter", "not stored: " + e);
        }
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** Reports the click, and opens the clicked ad's url. */
    public void recordClick(AdItem item) {
        AdEventReporter.reportAdClick(context, item.getSlot(), item.getAdData().a);
        handleClick(item);
    }

    /** Opens the clicked ad's url in a browser or store. */
    public void handleClick(AdItem item) {
        if (TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DxLogger.logDebug("AdCacheWriter", "nothing opens " + item.getUrl());
        }
    }
}
