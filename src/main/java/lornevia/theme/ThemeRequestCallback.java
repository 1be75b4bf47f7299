/*
 * Routes the outcome of one theme-page request to the presenter and fragment. A raw JSON result is
 * parsed first. An empty page shows a no-more toast and reverts paging, while other pages are
 * filtered and then either shown (page 1) or appended. Progress is shown at the start and hidden
 * on completion.
 */
package lornevia.theme;

import com.cyrilor.funnykeyboard.theme.recomend.RecomendTheme;

import java.util.List;

class ThemeRequestCallback extends ResponseCallback<List<RecomendTheme>> {

	final ApplyPresenter presenter;
	private boolean active = true;
	private ApplyThemeFragment fragment;
	private int pageType;

	public ThemeRequestCallback(ApplyPresenter presenter, int pageType) {
		this.presenter = presenter;
		this.fragment = (ApplyThemeFragment) presenter.fragment;
		this.pageType = pageType;
	}

	@Override public void onStart() {
		fragment.setProgressVisible(true);
	}

	public void onSuccess(List<RecomendTheme> result) {
		// Only an empty, non-null list counts as the end of the results.
		if (result != null && result.isEmpty()) {
			presenter.handler.showNoMoreThemes();
			fragment.revertPageAfterEmpty();
		} else {
			presenter.filterOwnTheme(result);
			if (isPrimaryRequest()) {
				fragment.showThemes(result);
			} else {
				fragment.appendThemes(result);
			}
		}
	}

	@Override public void onSuccess(String result) {
		onSuccess(RecomendTheme.parse(result));
		// Only page-1 JSON is cached, and loadCachedThemes later shows it at startup.
		if (isPrimaryRequest()) {
			ThemePrefs.setRecommendThemeCache(result);
		}
	}

	@Override public void onError(String errorMessage) {
		presenter.fragment.postToMain(new Runnable() {
			@Override public void run() {
				presenter.handler.showNetworkError();
				((ApplyThemeFragment)presenter.fragment).revertPage();
			}
		});

	}

	@Override public void onComplete() {
		fragment.setProgressVisible(false);
		fragment.refreshLater();
	}

	private boolean isPrimaryRequest() {
		return pageType == 1;
	}
}
