/*
 * Stand-in of the Moat analytics SDK (partner build com.moat.analytics.mobile.iwow, obfuscated
 * member names) for this project: only the members the project calls. It measures nothing; it
 * keeps what it is told so that a run can be checked. Not the SDK's own code.
 */
package com.moat.analytics.mobile.iwow;

public enum MoatAdEventType {
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    AD_EVT_COMPLETE,
    AD_EVT_PAUSED,
    AD_EVT_PLAYING,
    AD_EVT_START,
    AD_EVT_STOPPED
}
