/*
 * Stand-in of the IAS Avid SDK (partner build com.integralads.avid.library.torrobex) for this
 * project: only the members the project calls. It measures nothing; a session keeps the calls
 * made on it so that a run can be checked. Not the SDK's own code.
 */
package com.integralads.avid.library.torrobex.video;

import com.integralads.avid.library.torrobex.session.AvidManagedVideoAdSession;

/** The playback events of a video session. */
public class AvidVideoPlaybackListener {
    private final AvidManagedVideoAdSession session;

    public AvidVideoPlaybackListener(AvidManagedVideoAdSession session) {
        this.session = session;
    }

    public void recordAdLoadedEvent() {
        session.record("loaded");
    }

    public void recordAdStartedEvent() {
        session.record("started");
    }

    public void recordAdVideoStartEvent() {
        session.record("videoStart");
    }

    public void recordAdImpressionEvent() {
        session.record("impression");
    }

    public void recordAdPausedEvent() {
        session.record("paused");
    }

    public void recordAdPlayingEvent() {
        session.record("playing");
    }

    public void recordAdSkippedEvent() {
        session.record("skipped");
    }

    public void recordAdCompleteEvent() {
        session.record("complete");
    }

    public void recordAdStoppedEvent() {
        session.record("stopped");
    }

    public void recordAdVideoFirstQuartileEvent() {
        session.record("firstQuartile");
    }

    public void recordAdVideoMidpointEvent() {
        session.record("midpoint");
    }

    public void recordAdVideoThirdQuartileEvent() {
        session.record("thirdQuartile");
    }

    public void recordAdClickThruEvent() {
        session.record("clickThru");
    }

    public void recordAdVolumeChangeEvent(int volume) {
        session.record("volume:" + volume);
    }
}
