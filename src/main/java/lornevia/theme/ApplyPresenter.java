/*
 * Drives the theme-apply page: it requests recommended theme pages over the network, removes this
 * package's own entry from the results, places a native ad card in the list and opens the keyboard
 * preview after a theme is applied. The fragment forwards its lifecycle here. onActivated consumes
 * the previewPending and returnPending flags, set by markPreviewPending and reopenPreview, to open
 * the preview, restore buttons, or re-enable buttons and show the ad. release clears that state
 * and every queued handler task.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.duapps.ad.DuNativeAd;
import com.cyrilor.funnykeyboard.theme.recomend.RecThemeRequestParam;
import com.cyrilor.funnykeyboard.theme.recomend.RecomendTheme;

import lornevia.theme.goldenchristmas.R;

import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class ApplyPresenter extends FragmentHelper {

	private static final String TAG = ApplyPresenter.class.getName();
	private Call pendingCall;
	public boolean previewPending = false;
	private boolean returnPending = false;
	private String shareLink;

	ApplyThemeFragment fragment2;
	ApplyHandler handler;
	/**
	 * True until an ad card has been placed; after that, a newly set ad is shown two seconds later
	 * instead of at once.
	 */
	private boolean canShowAd = true;
	private DuNativeAd nativeAd;
	private final InterstitialAdController2 themeManager = InterstitialAdController2.getInstance();
	private final DuNativeAdController installChecker = DuNativeAdController.getInstance();

	public ApplyPresenter(ApplyThemeFragment fragment) {
		super(fragment);
		this.fragment2 = (ApplyThemeFragment) this.fragment;
		this.shareLink = getContext().getString(R.string.share_link_content);
		handler = new ApplyHandler(fragment2);
	}

	@Override public void onViewBound(View view) {
		super.onViewBound(view);
		if (themeManager.canLoad()) {
			themeManager.setCallback(this);
		}
	}

	public void setNativeAd(DuNativeAd nativeAd) {
		this.nativeAd = nativeAd;
		if (canShowAd) {
			showNativeAd();
		} else {
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					showNativeAd();
				}
			}, 2000);
		}
	}

	@Override public void onActivated() {
		super.onActivated();
		if (previewPending) {
			previewPending = false;
			openKeyboardPreview();
		} else if (returnPending) {
			returnPending = false;
			restoreButtons();
		} else {
			fragment2.enableButtons();
			showNativeAd();
		}
	}

	final void showNativeAd() {
		if (nativeAd != null) {
			canShowAd = false;
			AdCardView adView = themeManager.createView(AdPageType.THEME_ITEM, nativeAd);
			fragment2.addAdView(1, (NativeAdCardBase) adView);
		}
	}

	public void reportShown() {
		themeManager.reportShow();
	}

	public void openKeyboardPreview() {
		Activity activity = getActivity();
		if (activity != null) {
			Intent intent = new Intent("com.cyrilor.funnykeyboard.action.KEYBOARD_PREVIEW");
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		}
	}

	public void markPreviewPending() {
		// Skipped while a return from reopenPreview is pending, so the next activation restores
		// buttons rather than opening the preview again.
		if (!returnPending) {
			previewPending = true;
		}
	}

	public void reopenPreview() {
		returnPending = true;
		previewPending = false;
		openKeyboardPreview();
	}

	public void restoreButtons() {
		if (installChecker.showCachedAd()) {
			//继续保持禁用状态
		} else {
			fragment2.enableButtons();
		}
	}

	public void requestThemes(int pageNum) {
		RecThemeRequestParam param = new RecThemeRequestParam(pageNum);
		// Only the newest request stays in flight: a page request made while another is pending
		// cancels the older call.
		if (pendingCall != null) {
			pendingCall.cancel();
		}
		ResponseCallback<List<RecomendTheme>> callback = new ThemeRequestCallback(this, pageNum);
		pendingCall = ThemeRequest.requestThemes(param, callback);
	}

	public void filterOwnTheme(List<RecomendTheme> themes) {
		for (Iterator<RecomendTheme> it = themes.iterator(); it.hasNext(); ) {
			RecomendTheme theme = it.next();
			// Removes at most the first entry for this package, e.g. [A, own, B] becomes [A, B],
			// and takes its share link when that link is non-empty.
			if ("lornevia.theme.goldenchristmas".equals(theme.getPkgName())) {
				if (!TextUtils.isEmpty(theme.getShareLink())) {
					shareLink = theme.getShareLink();
				}
				Logger.debug("过滤当前主题包名"+ "lornevia.theme.goldenchristmas");
				it.remove();
				break;
			}
		}
	}

	@Override public void onDeactivated() {
		handler.cancelNoMoreThemes();
		handler.cancelNetworkError();
	}

	public void release() {
		previewPending = false;
		returnPending = false;
		nativeAd = null;
		handler.removeCallbacksAndMessages(null);
	}

	public void handleThemeApplied() {
		// When the controller can load, it is shown with this presenter as its callback and the
		// buttons stay disabled; otherwise the preview opens and the buttons are re-enabled at
		// once.
		if (installChecker.canLoad()) {
			installChecker.show(this);
		} else {
			openKeyboardPreview();
			fragment2.enableButtons();
		}
	}

}
