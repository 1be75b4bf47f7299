package lornevia.theme;

import android.content.Context;

import com.duapps.ad.entity.AdData;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the ads the SDK's server answered before they are cached.
 */
public final class AdDispatcher {

    private AdDispatcher() {
    }

    /** Keeps the fresh ads whose app is not installed, in order. */
    public static List<AdData> removeInvalid(Context context, List<AdData> ads) {
        List<AdData> valid = new ArrayList<AdData>();
        for (AdData ad : ads) {
            if (ad != null && ad.a() && !NetworkUtils2.isBlocked(context, ad.c)) {
                valid.add(ad);
            }
        }
        return valid;
    }
}
