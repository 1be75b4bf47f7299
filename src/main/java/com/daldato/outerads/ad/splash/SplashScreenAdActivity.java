package com.daldato.outerads.ad.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import lornevia.theme.AdCache;
import lornevia.theme.AdCardFactory;
import lornevia.theme.AdEventListener2;
import lornevia.theme.AdsLimitPrefs;
import lornevia.theme.CardClickListener;
import lornevia.theme.GridAdLauncher;
import lornevia.theme.GridAdScheduler;
import lornevia.theme.GridAdView;
import lornevia.theme.NativeAdData;
import lornevia.theme.SplashAdController;
import lornevia.theme.SplashAdListener;
import lornevia.theme.SplashCardView;

/**
 * Shows the ad SplashAdController got ready: the splash ad in a SplashCardView (state 1; an
 * interstitial shows itself full screen instead) or the cached grid ad in a GridAdView (state 2),
 * and counts the show against the daily limit. Closing it, going back, or coming back after a
 * click goes on through the controller's listener (onFinish(true)) or else its target class.
 */
public class SplashScreenAdActivity extends Activity {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private SplashAdController controller;
    private boolean clicked;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = SplashAdController.getInstance();
        View card = controller.getState() == 2 ? createGridCard() : createSplashCard();
        if (card == null) {
            finishAd();
            return;
        }
        setContentView(card);
    }

    private View createSplashCard() {
        NativeAdData ad = controller.getCacheAd();
        if (ad == null) {
            return null;
        }
        View card;
        if (AdCardFactory.isInterstitial(ad)) {
            // it shows itself full screen over this screen; closing it goes on
            ad.setEventListener(new AdEventListener2() {
                @Override
                public void onAdDismissed() {
                    finishAd();
                }
            });
            ad.registerView(null);
            card = new View(this);
        } else {
            SplashCardView splash = new SplashCardView(this, ad);
            splash.setCloseViewOnClickListener(closeListener);
            splash.setDXClickListener(clickListener);
            splash.c();
            card = splash;
        }
        if (System.currentTimeMillis() - AdsLimitPrefs.getSpBegin(this) > DAY) {
            AdsLimitPrefs.resetSpBegin(this);
            AdsLimitPrefs.setSpShowCount(this, 1);
        } else {
            AdsLimitPrefs.setSpShowCount(this, AdsLimitPrefs.getSpShowCount(this) + 1);
        }
        return card;
    }

    private View createGridCard() {
        List<GridAdLauncher> launchers = AdCache.loadLaunchers(this, GridAdScheduler.getGridIdF());
        if (launchers == null || launchers.isEmpty()) {
            return null;
        }
        GridAdView card = new GridAdView(this, launchers.get(0));
        card.setCloseViewOnClickListener(closeListener);
        card.setDXClickListener(clickListener);
        if (System.currentTimeMillis() - AdsLimitPrefs.getSpGridBegin(this) > DAY) {
            AdsLimitPrefs.resetSpGridBegin(this);
            AdsLimitPrefs.setSpGridShowCount(this, 1);
        } else {
            AdsLimitPrefs.setSpGridShowCount(this, AdsLimitPrefs.getSpGridShowCount(this) + 1);
        }
        return card;
    }

    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishAd();
        }
    };

    /** The ad opens its target; the app goes on when the user comes back. */
    private final CardClickListener clickListener = new CardClickListener() {
        @Override
        public void onCardClick() {
            clicked = true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (clicked) {
            finishAd();
        }
    }

    @Override
    public void onBackPressed() {
        finishAd();
    }

    private void finishAd() {
        if (finished) {
            return;
        }
        finished = true;
        SplashAdListener listener = controller.getListener();
        Class<?> target = controller.getTargetClass();
        if (listener != null) {
            listener.onFinish(true);
        } else if (target != null) {
            startActivity(new Intent(this, target));
        }
        finish();
    }
}
