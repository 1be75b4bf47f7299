package lornevia.theme;

import com.duapps.ad.AdError;

/**
 * Told by a single-source controller's cache: an ad is handed out, a cache loaded, a load failed.
 */
public interface AdProviderListener {

    void onAdDelivered(NativeAdData ad);

    void onAdLoaded(AdProvider provider);

    void onAdFailed(AdProvider provider, AdError error);
}
