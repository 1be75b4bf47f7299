package com.torrobex.sdk;

/**
 * Option keys an app can pass to an ad view (with a Boolean value).
 */
public class AdProperty {
    public static final String HIDE_AD_COUNT_VIEW = "HIDE_AD_COUNT_VIEW";
    public static final String HIDE_NON_SKIPPABLE_BUTTON = "HIDE_NON_SKIPPABLE_BUTTON";
}
