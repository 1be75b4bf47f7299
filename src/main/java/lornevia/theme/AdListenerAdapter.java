/*
 * Adapts the owner's AdEventCallback events onto a __AdListener supplied by the app. Each notify
 * method calls the matching listener method inside a try block and logs any Exception through
 * Logger4 instead of letting it reach the caller. The three video events are forwarded only while
 * the owning NativeAdWrapper2 has hasVideoStartListener set, and that flag is read on every call
 * rather than copied at construction.
 */
package lornevia.theme;

import com.torrobex.sdk.AdError;
import com.torrobex.sdk.__AdListener;

class AdListenerAdapter
        implements AdEventCallback {
    final __AdListener listener;
    final NativeAdWrapper2 owner;

    AdListenerAdapter(NativeAdWrapper2 owner, __AdListener infoListener) {
        this.owner = owner;
        this.listener = infoListener;
    }

    @Override
    public void notifyError(AdError error) {
        // A throwing app callback is logged and swallowed, so the code that raised the event keeps
        // running.
        try {
            this.listener.onError(error);
        } catch (Exception e) {
            Logger4.e(e);
        }
    }

    @Override
    public void notifyAdLoaded() {
        try {
            this.listener.onAdLoaded();
        } catch (Exception e) {
            Logger4.e(e);
        }
    }

    @Override
    public void notifyAdClicked() {
        try {
            this.listener.onAdClicked();
        } catch (Exception e) {
            Logger4.e(e);
        }
    }

    @Override
    public void notifyAdImpression() {
        try {
            this.listener.onAdImpression();
        } catch (Exception e) {
            Logger4.e(e);
        }
    }

    @Override
    public void notifyAdMute() {
        try {
            this.listener.onAdMute();
        } catch (Exception e) {
            Logger4.e(e);
        }
    }

    @Override
    public void notifyAdUnmute() {
        try {
            this.listener.onAdUnmute();
        } catch (Exception e) {
            Logger4.e(e);
        }
    }

    @Override
    public void notifyVideoStart() {
        // Video start, end and progress share this gate; while the flag is false the event is
        // dropped silently.
        if (this.owner.hasVideoStartListener) {
            try {
                this.listener.onVideoStart();
            } catch (Exception e) {
                Logger4.e(e);
            }
        }
    }

    @Override
    public void notifyVideoEnd() {
        if (this.owner.hasVideoStartListener) {
            try {
                this.listener.onVideoEnd();
            } catch (Exception e) {
                Logger4.e(e);
            }
        }
    }

    @Override
    public void notifyVideoProgress(int current, int total) {
        if (this.owner.hasVideoStartListener) {
            try {
                this.listener.onVideoProgress(current, total);
            } catch (Exception e) {
                Logger4.e(e);
            }
        }
    }
}
