/*
 * Bridges a Google Mobile Ads AdListener into the RemoteAdListener type. Each of the five
 * overridden callbacks forwards directly to the wrapped listener, with no state, filtering or
 * reordering of its own.
 */
package lornevia.theme;

import com.google.android.gms.ads.AdListener;

@KeepAnnotation
public final class AdListenerWrapper
        extends RemoteAdListener {
    private final AdListener listener;

    public AdListenerWrapper(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClosed() {
        this.listener.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int error) {
        this.listener.onAdFailedToLoad(error);
    }

    @Override
    public void onAdLeftApplication() {
        this.listener.onAdLeftApplication();
    }

    @Override
    public void onAdLoaded() {
        this.listener.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        this.listener.onAdOpened();
    }
}
