/*
 * Stand-in of the Moat analytics SDK (partner build com.moat.analytics.mobile.iwow, obfuscated
 * member names) for this project: only the members the project calls. It measures nothing; it
 * keeps what it is told so that a run can be checked. Not the SDK's own code.
 */
package com.moat.analytics.mobile.iwow;

/** One playback event at a position in milliseconds. b = full volume, c = muted. */
public class MoatAdEvent {
    public static final Double b = 1.0d;
    public static final Double c = 0.0d;

    final MoatAdEventType type;
    final Integer position;

    public MoatAdEvent(MoatAdEventType type, Integer position) {
        this.type = type;
        this.position = position;
    }
}
