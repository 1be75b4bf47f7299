package lornevia.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;

/**
 * The full-screen outer ad of the sid AdsFrequency.fsFrequency holds, shown when the screen comes
 * on while the local switch is on and the day's show limit is not reached: a POPUP card in a
 * window over other apps when the app may show one (as the scenery dialogs), else a FULLSCREEN
 * card in OuterAdActivity. An interstitial shows itself full screen instead.
 */
public class FullscreenAdController {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static FullscreenAdController instance;

    private final Context context;
    private final DuNativeAd nativeAd;
    private boolean loading;

    private FullscreenAdController(Context context) {
        this.context = context;
        nativeAd = new DuNativeAd(context, AdsFrequency.fsFrequency, 1);
    }

    /** One per application. */
    public static synchronized FullscreenAdController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FullscreenAdController(context.getApplicationContext());
        }
        return instance;
    }

    public void showAd() {
        if (AdsFrequency.fsFrequency <= 0 || loading || !AdsLimitPrefs.isFullscreenSwitchOn(context)
                || !NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        boolean newDay = System.currentTimeMillis() - AdsLimitPrefs.getFsBegin(context) > DAY;
        if (!newDay && AdsLimitPrefs.getFsShowCount(context) >= OuterAdsConfig.getFullscreenShowLimit(context)) {
            return;
        }
        loading = true;
        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd ad) {
                loading = false;
                show(ad.getDuAdData());
            }

            @Override
            public void onError(DuNativeAd ad, AdError error) {
                loading = false;
            }
        });
        nativeAd.load();
    }

    private void show(NativeAdData ad) {
        if (System.currentTimeMillis() - AdsLimitPrefs.getFsBegin(context) > DAY) {
            AdsLimitPrefs.resetFsBegin(context);
            AdsLimitPrefs.setFsShowCount(context, 1);
        } else {
            AdsLimitPrefs.setFsShowCount(context, AdsLimitPrefs.getFsShowCount(context) + 1);
        }
        if (AdCardFactory.isInterstitial(ad)) {
            ad.registerView(null);
        } else if (SystemUtils.hasFloatWindowPermission(context)) {
            showPopup(ad);
        } else {
            OuterAdActivity.adData = ad;
            context.startActivity(new Intent(context, OuterAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** The pop-up card in a window over other apps; its close button or a click on the ad closes it. */
    private void showPopup(NativeAdData ad) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        PopupCardView card = (PopupCardView) AdCardFactory.createCard(context, AdPlacement.POPUP, ad);
        card.setCloseViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        card.setDXClickListener(new CardClickListener() {
            @Override
            public void onCardClick() {
                dialog.dismiss();
            }
        });
        card.c();
        dialog.setContentView(card);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE);
        dialog.show();
    }
}
