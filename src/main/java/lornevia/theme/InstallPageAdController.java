/*
 * Drives the install-page interstitial. One DuNativeAd at a time is loaded when the gating checks
 * pass and is shown by tryShowInterstitial. After each display the listener counts the show,
 * reports it and swaps in a fresh ad. The gating checks run in this order: the global ad switch,
 * the remote install-page switch for organic or other users, a protection period since install, a
 * show-count cap, and, before showing only, the network. getInstance keeps the controller in
 * AdControllerRegistry under installFragmentSid.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.cyrilor.funnykeyboard.theme.ThemeApplication;
import com.cyrilor.funnykeyboard.theme.ad.InterAdActivity;

public class InstallPageAdController extends AdController {
    private Context context;
    private DuNativeAd nativeAd;
    private int placementId;
    DuAdListener innerAdListener = new InstallPageAdListener(this);
    DuAdListener externalListener; // 外部监听
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdCallback adCallback;

    public InstallPageAdController(Context context, int placementId, int adType) {
        this.context = context;
        this.placementId = placementId;
        this.nativeAd = new DuNativeAd(context, placementId, adType);
        nativeAd.setMobulaAdListener(innerAdListener);
    }

    public static InstallPageAdController getInstance() {
        // Reuses a registered controller when present; the cast throws ClassCastException if
        // another controller type sits under the same sid.
        AdController adModule = AdControllerRegistry.lookup(AdConfig.installFragmentSid);
        if (adModule == null) {
            adModule = new InstallPageAdController(ThemeApplication.getInstance(), AdConfig.installFragmentSid, 1);
        }
        AdControllerRegistry.register(AdConfig.installFragmentSid, adModule);
        return (InstallPageAdController) adModule;
    }

    public boolean tryShowInterstitial() {
        if (canShowInterstitial()) {
            NativeAdData adData = nativeAd.getDuAdData();
            if (adData != null) {
                // Ad type 1 is handed to InterAdActivity through its static field and reported as
                // shown here; other types go to registerView with no view, and no show is reported
                // in this method.
                if (adData.getAdType() == 1) {
                    InterAdActivity.adData = adData;
                    Intent intent = new Intent(context, InterAdActivity.class);
                    intent.setFlags(268435456);
                    context.startActivity(intent);

                    reportShow();

                    return true;
                } else {
                    adData.registerView((View) null);
                    return true;
                }
            } else {
                // The checks passed but no ad is loaded; this is reported as iksf5, after the
                // switch, protection, limit and network codes iksf1 to iksf4.
                StatsReporter.reportInfo(context, "iksfc", "iksf5");
            }
        }
        return false;
    }

    final void reloadAd() {
        // The replacement is always built with ad type 1, whatever the constructor got, and reuses
        // the inner listener; load still goes through isLoadAllowed, so a controller at its show
        // limit stops loading.
        this.nativeAd = new DuNativeAd(context, placementId, 1);
        nativeAd.setMobulaAdListener(innerAdListener);
        load();
    }

    @Override
    public void fill() {
        nativeAd.fill();
    }

    @Override
    public void load() {
        if (isLoadAllowed()) {
            nativeAd.load();
        }
    }

    @Override
    public void destroy() {
        Logger.debugTagged("INSTALL_PAGE_AD", "destroy");
        if (adCallback != null) {
            adCallback = null;
        }
        nativeAd.destroy();
        mainHandler.removeCallbacks(null);
    }

    /**
     * 点击上报
     */
    public void reportClick(int adChannelType) {
        StatsReporter.reportChannel("ikac", "click", channelName(adChannelType));
    }

    /**
     * 展示上报
     */
    public void reportShow() {
        reportShow(this.nativeAd.getAdChannelType());
    }

    public void reportShow(int adChannelType) {
        StatsReporter.reportChannel("ikac", "show", channelName(adChannelType));
    }

    /**
     * Maps channel ids to report labels, for example 14 to amis, 17 to fbis and 1 to download;
     * anything else, such as 0, becomes error.
     */
    private String channelName(int adChannelType) {
        return adChannelType == 14 ? "amis" :
                adChannelType == 17 ? "fbis" :
                        adChannelType == 1 ? "download" : "error";
    }

    /**
     * 展示前的条件校验，包含网络检查并上报未通过的原因
     */
    public boolean canShowInterstitial() {
        return checkAdConditions(true, true);
    }

    @Override
    public boolean isLoadAllowed() {
        return checkAdConditions(false, false);
    }

    /**
     * The first failing check decides the result and its report code, so a user still inside the
     * protection period reports iksf2 even when the limit is also reached.
     */
    private boolean checkAdConditions(boolean needReport, boolean needCheckNetWork) {
        boolean isOpen = false;
        if (!isAdSwitchOn()) {
            return false;
        }

        boolean isSwitchOn = DataPipeConfig2.isInstallPageEnabled(ThemePrefs.isOrganicUser(getContext()));
        Logger.debugTagged("INSTALL_PAGE_AD", "开关" + isSwitchOn + " " + "organic:" + ThemePrefs.isOrganicUser(getContext()));
        if (isSwitchOn) {
            if (!isProtectTimeElapsed()) {
                if (needReport) {
                    StatsReporter.reportInfo(getContext(), "iksfc", "iksf2");
                }
            } else if (!isUnderDisplayLimit()) {
                if (needReport) {
                    StatsReporter.reportInfo(getContext(), "iksfc", "iksf3");
                }
            } else if (needCheckNetWork && !NetworkUtil.isNetworkAvailable(getContext())) {
                if (needReport) {
                    StatsReporter.reportInfo(getContext(), "iksfc", "iksf4");
                }
            } else {
                isOpen = true;
            }
        } else {
            if (needReport) {
                StatsReporter.reportInfo(getContext(), "iksfc", "iksf1");
            }
        }
        return isOpen;
    }

    /**
     * 保护期
     */
    private boolean isProtectTimeElapsed() {
        long protectTime = DataPipeConfig2.getIkpProTime();
        long elapsed = System.currentTimeMillis() - ThemePrefs.getInstallTime();
        Logger.debugTagged("INSTALL_PAGE_AD", "保护时间" + protectTime + " 已过时间:" + elapsed);
        // The comparison is strict: with a protection time of 3600000 ms and exactly 3600000 ms
        // elapsed, the period still counts as running.
        return elapsed > protectTime;
    }

    /**
     * 显示次数限制
     */
    private boolean isUnderDisplayLimit() {
        int count = ThemePrefs.getInstallPageAdShowCount();
        int limitCount = DataPipeConfig2.getIkpShowLimit();
        Logger.debugTagged("INSTALL_PAGE_AD", "次数限制" + limitCount + " 已展示次数" + count);
        // With a limit of 3, counts 0 to 2 pass and the third recorded show blocks further loads
        // and displays; a limit of 0 or less blocks every time.
        return count < limitCount;
    }

    private Context getContext() {
        return context;
    }
}
