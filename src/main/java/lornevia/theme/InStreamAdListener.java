/*
 * Receives player events from the container that InStreamAdView builds in isAdReady and routes
 * each to a lifecycle or tracking method on the owning view. Several handlers also forward to the
 * owner's __AdListener, but only when the tracking call returns true and a listener is set. Every
 * non-empty handler catches its own exceptions and passes them to Logger4.a, so a failure in one
 * callback is not rethrown to the player. The video start, end and progress handlers do nothing
 * unless the owner's hasVideoStartCallback flag is set, and the view sets that flag when the
 * registered listener has a public onVideoStart method.
 */
package lornevia.theme;

import java.util.List;

class InStreamAdListener implements AdEventSink {
    final InStreamAdView owner;

    InStreamAdListener(InStreamAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onAdReady() {
        try {
            Logger4.a(owner.logTag, owner + "Start", new Object[0]);
            // An exception from onPrepare is caught here and handed to Logger4.a, so readiness
            // errors do not reach the player.
            this.owner.onPrepare();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdClose() {
        try {
            // Reuses the dismiss click handler with a null view; that handler never reads the
            // view, so this stops the container and reports onAdDismiss.
            this.owner.dismissListener.onClick(null);
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    /**
     * Expand and collapse events are accepted and ignored.
     */
    @Override
    public void onAdExpand() {
    }

    @Override
    public void onAdCollapse() {
    }

    @Override
    public void onAdClick() {
        try {
            Logger4.a(owner.logTag, owner + "Stop", new Object[0]);
            // Calls the owner's onRelease, not any listener method.
            this.owner.onRelease();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onError(String errorTracking) {
        try {
            Logger4.a(owner.logTag, owner + "Click", new Object[0]);

            // The listener hears onAdClicked only when trackClick accepts the given string by
            // returning true.
            if (this.owner.trackClick(errorTracking) && owner.adListener != null) {
                owner.adListener.onAdClicked();
            }
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void reportMetric(String url) {
        try {
            Logger4.a(owner.logTag, owner + "Impression", new Object[0]);
            // The trackImpression result decides whether onAdImpression is reported; false
            // suppresses it even when a listener is set.
            boolean reportEvent = this.owner.trackImpression(url);
            if (reportEvent && owner.adListener != null) {
                owner.adListener.onAdImpression();
            }
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void reportTimer(String url) {
        try {
            Logger4.a(owner.logTag, owner + "Viewable Impression", new Object[0]);
            // The result of trackViewableImpression is ignored and no listener method is called.
            this.owner.trackViewableImpression(url);
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void reportEvent(String event) {
        try {
            Logger4.a(owner.logTag, owner + "Mute", new Object[0]);
            // onAdMute is reported only when trackMute returns true and a listener is set.
            if (owner.trackMute(event) && owner.adListener != null) {
                owner.adListener.onAdMute();
            }
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void reportState(String event) {
        try {
            // Passes the string to trackAdError with no Logger4.a call before it.
            this.owner.trackAdError(event);
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    /**
     * This and the handlers after it, up to reportSignal, each call one owner tracking method with
     * no arguments and no listener forwarding: started calls trackSkip, pause calls trackStart,
     * resume calls trackFirstQuartile, skip calls trackMidpoint, mute calls trackThirdQuartile and
     * unmute calls trackComplete.
     */
    @Override
    public void onAdStarted() {
        try {
            this.owner.trackSkip();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdPause() {
        try {
            this.owner.trackStart();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdResume() {
        try {
            this.owner.trackFirstQuartile();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdSkip() {
        try {
            this.owner.trackMidpoint();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdMute() {
        try {
            this.owner.trackThirdQuartile();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdUnmute() {
        try {
            this.owner.trackComplete();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void reportSignal(String info) {
        try {
            Logger4.a(owner.logTag, owner + "Custom Event Impression", new Object[0]);
            this.owner.trackCustomImpression(info);
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void reportUrl(String clickUrl) {
        try {
            Logger4.a(owner.logTag, owner + "Unmute", new Object[0]);
            // onAdUnmute is reported only when trackUnmute returns true for the given string and a
            // listener is set.
            if (owner.trackUnmute(clickUrl) && owner.adListener != null) {
                owner.adListener.onAdUnmute();
            }
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void reportError(String errorTracking) {
        try {
            Logger4.a(owner.logTag, owner + "Replay", new Object[0]);
            // trackReplay's result is not used and the listener is not called.
            this.owner.trackReplay(errorTracking);
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdEnded() {
        // hasVideoStartCallback is false until setAdListener2 registers a listener that exposes
        // onVideoStart, so this callback is silent before that.
        if (owner.hasVideoStartCallback) {
            try {
                Logger4.a(owner.logTag, owner + "Video Start", new Object[0]);
                if (owner.adListener != null) {
                    owner.adListener.onVideoStart();
                }
            } catch (Exception e) {
                Logger4.a(e);
            }
        }
    }

    @Override
    public void onAdRefresh() {
        if (owner.hasVideoStartCallback) {
            try {
                Logger4.a(owner.logTag, owner + "Video End", new Object[0]);
                if (owner.adListener != null) {
                    owner.adListener.onVideoEnd();
                }

                // When the cue manager has no cue ready after the video ends, a new load starts
                // with 0 as the first argument, preview off, and the owner's requestTime as the
                // third argument.
                if (!owner.isCueReady()) {
                    owner.loadAd2(0, false, owner.requestTime);
                }
            } catch (Exception e) {
                Logger4.a(e);
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (owner.hasVideoStartCallback) {
            try {
                // The cue manager is stopped before the width and height are forwarded as
                // onVideoProgress, so progress is reported even if stopping has side effects on
                // the break.
                owner.cueManager.stop();

                if (owner.adListener != null) {
                    owner.adListener.onVideoProgress(width, height);
                }
            } catch (Exception e) {
                Logger4.a(e);
            }
        }
    }

    /**
     * Buffer start is ignored; only buffer end is tracked.
     */
    @Override
    public void onAdBufferStart() {
    }

    @Override
    public void onAdBufferEnd() {
        try {
            // Buffer end maps to trackViewAttached, player ready to trackResume, fullscreen to
            // trackRewind and exit fullscreen to trackPause.
            this.owner.trackViewAttached();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdPlayerReady() {
        try {
            this.owner.trackResume();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdFullscreen() {
        try {
            this.owner.trackRewind();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdExitFullscreen() {
        try {
            this.owner.trackPause();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onTrackingUrls(List<String> urls) {
        try {
            // The URL list is passed unchanged to trackProgress.
            this.owner.trackProgress(urls);
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    @Override
    public void onAdDestroyed() {
        try {
            // Destruction maps to trackMarkerClick.
            this.owner.trackMarkerClick();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }
}
