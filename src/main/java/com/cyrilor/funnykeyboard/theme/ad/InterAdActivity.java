/*
 * Full-screen activity that shows the native ad in the static adData as an interstitial card and
 * closes itself from the card's close view or when the user returns after tapping the card. The
 * caller must set adData before starting it. onCreate finishes at once if adData is null, and
 * onDestroy clears it.
 */
package com.cyrilor.funnykeyboard.theme.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import lornevia.theme.CardClickListener;
import lornevia.theme.InterstitialCardView;
import lornevia.theme.NativeAdData;

public class InterAdActivity extends Activity {
    public static NativeAdData adData;
    private InterstitialCardView adView;

    /**
     * Set by a card click so that the next onResume finishes the activity instead of showing the
     * ad again.
     */
    boolean closeRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without ad data there is nothing to build the card from, so the activity ends before any
        // view is set.
        if (adData == null) {
            finish();
            return;
        }

        adView = new InterstitialCardView(this, adData);
        setContentView(adView);
        // registers the card with the ad: its show, and its clicks through the click listener
        adView.c();
        adView.setDXClickListener(new CardClickListener() {

            @Override
            public void onCardClick() {
                closeRequested = true;
            }
        });

        adView.setCloseViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InterAdActivity.this.finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (closeRequested) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here means a later start needs fresh ad data, or it closes straight away.
        adData = null;
    }
}
