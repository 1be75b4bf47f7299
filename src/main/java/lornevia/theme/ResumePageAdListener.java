/*
 * Receives ad events for ResumePageAdController. Errors are only logged, load and dismiss are
 * forwarded to its external listener when one is set, and clicks and displays are reported by
 * channel.
 */
package lornevia.theme;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;

class ResumePageAdListener extends DuAdListener {
    final ResumePageAdController controller;

    ResumePageAdListener(ResumePageAdController controller) {
        this.controller = controller;
    }

    @Override
    public void onError(DuNativeAd ad, AdError error) {
        Logger.debug("ad error");
    }

    @Override
    public void onAdLoaded(DuNativeAd ad) {
        if (controller.externalListener != null) {
            controller.externalListener.onAdLoaded(ad);
        }
        Logger.debug("ad loaded");
    }

    @Override
    public void onAdDismissed(DuNativeAd ad) {
        super.onAdDismissed(ad);
        if (controller.externalListener != null) {
            controller.externalListener.onAdDismissed(ad);
        }
    }

    @Override
    public void onClick(DuNativeAd ad) {
        Logger.debug("ad onclick");
        // The click is reported with the channel of the ad that fired the event.
        controller.reportClick(ad.getAdChannelType());
    }

    @Override
    public void onAdDisplayed(DuNativeAd ad) {
        super.onAdDisplayed(ad);
        // The count is raised before reloadAd, whose load checks the limit, and reportShow runs
        // before the swap so it reads the displayed ad's channel.
        ThemePrefs.setInstallResumeAdShowCount(ThemePrefs.getInstallResumeAdShowCount() + 1);
        controller.reportShow();
        controller.reloadAd();
    }
}
