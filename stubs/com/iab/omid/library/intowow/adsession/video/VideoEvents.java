/*
 * Stand-in of the IAB Open Measurement SDK (partner build com.iab.omid.library.intowow) for this
 * project: only the members the project calls. It measures nothing; an ad session keeps the
 * calls made on it so that a run can be checked. Not the SDK's own code.
 */
package com.iab.omid.library.intowow.adsession.video;

import com.iab.omid.library.intowow.adsession.AdSession;
import com.iab.omid.library.intowow.adsession.Owner;

/** Playback events of a native video session. */
public final class VideoEvents {
    private final AdSession session;

    private VideoEvents(AdSession session) {
        this.session = session;
    }

    /** Only for a session whose video events are owned natively. */
    public static VideoEvents createVideoEvents(AdSession session) {
        if (session == null || session.configuration.videoEventsOwner != Owner.NATIVE) {
            throw new IllegalStateException("Video events are not owned by native");
        }
        return new VideoEvents(session);
    }

    public void loaded(VastProperties properties) {
        record("loaded:" + (properties.skippable ? "skippable" : "nonskippable") + "," + properties.position);
    }

    public void start(float duration, float volume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid video duration");
        }
        checkVolume(volume);
        record("start:" + duration + "," + volume);
    }

    public void firstQuartile() {
        record("firstQuartile");
    }

    public void midpoint() {
        record("midpoint");
    }

    public void thirdQuartile() {
        record("thirdQuartile");
    }

    public void complete() {
        record("complete");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void skipped() {
        record("skipped");
    }

    public void volumeChange(float volume) {
        checkVolume(volume);
        record("volumeChange:" + volume);
    }

    public void adUserInteraction(InteractionType type) {
        record("adUserInteraction:" + type);
    }

    private static void checkVolume(float volume) {
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Invalid video volume");
        }
    }

    private void record(String event) {
        session.record(event);
    }
}
