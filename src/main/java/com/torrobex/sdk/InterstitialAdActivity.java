package com.torrobex.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import lornevia.theme.ActivityLifecycleDelegate;
import lornevia.theme.AdDisplay;
import lornevia.theme.AdManager;

/**
 * The SDK's full-screen activity: interstitials and rewarded videos show here. What it shows is
 * chosen from its launch extras by an ActivityLifecycleDelegate, which gets its lifecycle.
 */
public class InterstitialAdActivity extends Activity {
    private ActivityLifecycleDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new ActivityLifecycleDelegate(this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onPause() {
        delegate.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        delegate.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        delegate.onLowMemory();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntent(intent);
    }

    /** The display that is showing decides; it is the SDK's primary object while resumed. */
    @Override
    public void onBackPressed() {
        Object display = AdManager.getInstance(this).getPrimary();
        if (display instanceof AdDisplay) {
            ((AdDisplay) display).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
