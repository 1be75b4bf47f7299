/*
 * Shows a header with apply, preview, share and update buttons above a pull-to-refresh list of
 * recommended themes, and hands data and ad work to an ApplyPresenter created in onCreate. On view
 * creation the cached first page is shown straight away and network pages are requested. Results
 * arrive on background threads and reach the adapter through postToMain. Lifecycle calls are
 * forwarded in order: onResume activates the presenter, onStop deactivates it and onDestroy
 * releases it. Tapping apply checks that this input method is enabled and default, then waits for
 * the theme service to report the result.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dl.shell.common.ShimmerFrameLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrilor.funnykeyboard.theme.MainActivity;
import com.cyrilor.funnykeyboard.theme.recomend.RecomendTheme;
import com.cyrilor.funnykeyboard.theme.recomend.ThemeListAdapter;
import com.cyrilor.funnykeyboard.theme.widget.pullrefresh.PullListView;
import com.cyrilor.funnykeyboard.theme.widget.pullrefresh.PullToRefreshLayout;

import lornevia.theme.goldenchristmas.R;

import java.util.List;

public class ApplyThemeFragment extends ThemeFragment implements View.OnClickListener {

	private PullListView listView;
	View headerView;

	ApplyPresenter presenter;
	PullToRefreshLayout refreshLayout;
	TextView applyButton;
	SimpleDraweeView previewImage;
	ThemeListAdapter adapter;
	ProgressBar progressBar;
	int headerHeight;
	/**
	 * Set on the first global layout so headerHeight is captured only once; the listener itself
	 * stays registered.
	 */
	boolean layoutMeasured = false;

	private Switch crashSwitch;

	public static ApplyThemeFragment newInstance() {
		return new ApplyThemeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.presenter = new ApplyPresenter(this);
        reportOpen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header is inflated separately and without a parent, so it can be added to the list
		// as a header view.
		View view = inflater.inflate(R.layout.fragment_apply_new, null, false);
		headerView = inflater.inflate(R.layout.fragment_apply_header, null, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		applyButton = (TextView) headerView.findViewById(R.id.btn_apply);
		listView = (PullListView) view.findViewById(R.id.list_view);
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		// The header is added before setupAdapter calls setAdapter, which older ListView versions
		// require.
		listView.addHeaderView(headerView);
		View view2 = headerView.findViewById(R.id.btn_share);
		view2.setOnClickListener(this);

		// 只在测试期间显示，正式版本隐藏（打开KEYBOARD的时候会Crash）
		crashSwitch = (Switch) headerView.findViewById(R.id.crash_switch);
		if (!DataPipeConfig.isProd) {
			crashSwitch.setVisibility(View.VISIBLE);
		}

		headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!layoutMeasured) {
					layoutMeasured = true;
					headerHeight = headerView.getHeight();
					onHeaderMeasured();
				}
			}
		});
		ShimmerFrameLayout mShimmerViewContainer = (ShimmerFrameLayout) headerView
				.findViewById(R.id.shimmerLayout);
		mShimmerViewContainer.setAutoStart(true);

		refreshLayout.setOnRefreshListener(new PullRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A pull-down restarts paging from the first page, while loading more only moves
				// on to the next page.
				adapter.resetPageNum();
				presenter.requestThemes(adapter.nextPage());
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				presenter.requestThemes(adapter.nextPage());
				refreshLayout.setRefreshing(true);
			}
		});

		previewImage = (SimpleDraweeView) headerView.findViewById(R.id.iv_preview);
		previewImage.setImageResource(R.drawable.skin_guide_preview);
		setupAdapter();
		applyButton.setOnClickListener(this);
		previewImage.setOnClickListener(this);

		// This delayed page-1 request runs after the immediate request below, and because
		// requestThemes cancels any pending call, it replaces that call if it is still in flight.
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				presenter.requestThemes(1);
			}
		}, 500);
		setupUpdateButton();
		// Cached results are shown before the network answers, so the list is not empty while
		// loading.
		loadCachedThemes();
		presenter.onViewBound(view);
		//refresh list
		presenter.requestThemes(adapter.nextPage());
		refreshLayout.setRefreshing(true);
	}

	private void setupUpdateButton() {
		ImageButton update = (ImageButton) headerView.findViewById(R.id.btn_update);
		if (UpdateManager.getInstance().hasUpdate()) {
			update.setVisibility(View.VISIBLE);
			UpdateManager.getInstance().markUpdateShown();
			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UpdateManager.getInstance().startUpdate();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.onActivated();// 页内填充广告
		if (adapter != null) {
			// Redraws the cells each time the page comes back to the foreground.
			adapter.notifyCellSetChanged();
		}
		StatsReporter.reportResume("apply_frag_resume");
		reportInput();
	}

	public void enableButtons() {
		applyButton.setClickable(true);
		previewImage.setClickable(true);
	}

	public void revertPage() {
		adapter.revertPageNum();
	}

	public void refreshLater() {
		// postToMain is needed because the request callbacks that call these methods run off the
		// main thread.
		postToMain(new Runnable() {
			@Override public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
	}

	public void setProgressVisible(final boolean visible) {
		postToMain(new Runnable() {
			@Override public void run() {
				if (visible) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	final void onHeaderMeasured() {
		if (headerHeight != 0) {
		}
	}

	/**
	 * The cache holds the raw JSON of the last successful page-1 response; an empty or missing
	 * string shows nothing.
	 */
	private void loadCachedThemes() {
		String json = ThemePrefs.getRecommendThemeCache();
		if (!TextUtils.isEmpty(json)) {
			List<RecomendTheme> cache = RecomendTheme.parse(json);
			presenter.filterOwnTheme(cache);
			showThemes(cache);
		}
	}

	public void showThemes(final List<RecomendTheme> result) {
		postToMain(new Runnable() {
			@Override public void run() {
				// The second argument is true for the first page and the cache, and false for the
				// later pages that appendThemes adds.
				adapter.appendData(result, true);
			}
		});
	}

	public void appendThemes(final List<RecomendTheme> result) {
		postToMain(new Runnable() {
			@Override public void run() {
				adapter.appendData(result, false);
			}
		});
	}

	private void setupAdapter() {
		adapter = new ThemeListAdapter(getContext(), presenter);
		listView.setAdapter(adapter);

		// The retry cell asks for the next page, the same request that load-more makes.
		adapter.setRetryClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				presenter.requestThemes(adapter.nextPage());
			}
		});
	}

	@Override public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.iv_preview:
			case R.id.btn_apply:
				// With the test switch checked, the integer division by zero throws
				// ArithmeticException instead of applying the theme.
				if (crashSwitch.isChecked()) {
					int anInt = 1 / 0;
				} else {
					onApplyClicked();
                    StatsReporter.reportClick(getContext(),"apply_page","apply_btn");
				}
				break;
			case R.id.btn_share:
				String url = getString(R.string.share_link_content);
				ShareLauncher.share(getContext(), "Share to", null, url);
                StatsReporter.reportClick(getContext(),"apply_page","share_btn");
				break;
		}
	}

	private void onApplyClicked() {
		InputMethodManager manager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both checks must pass; otherwise the main activity shows its fallback page instead of
		// contacting the theme service.
		if (InputMethodUtils.isImeEnabled(getContext(), manager)
				&& InputMethodUtils.isImeDefault(getContext(), manager)) {
			connectThemeService();
		} else {
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.showFallbackPage();
			}
		}
	}

	private void connectThemeService() {
		final ThemeServiceManager instance = ThemeServiceManager.getInstance(getContext());
		instance.registerCallback(new ThemeSwitchCallbackStub() {
			@Override public void onThemeApplied(int err, String msg) {
				// One answer per tap: the service keeps a callback until it is unregistered.
				instance.unregisterCallback(this);
				// The buttons stay unclickable until the presenter re-enables them after the ad or
				// preview step.
				applyButton.setClickable(false);
				previewImage.setClickable(false);
				Logger.debug(" remote serivce callback:   " + msg);
				presenter.handleThemeApplied();
			}

			@Override public void onThemeFailed(int err, String msg) {
				// On failure the callback is dropped and the buttons are left as they are, since
				// they are disabled only on success.
				instance.unregisterCallback(this);
			}
		});
	}

	public void addAdView(int pos, NativeAdCardBase adView) {
		// Notifies the adapter so the card inserted at pos appears right away.
		adapter.addADView(pos, adView);
		adapter.notifyCellSetChanged();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Drops the ad objects and any pending preview/return state when the page goes.
		presenter.release();
	}

	@Override public void onStop() {
		super.onStop();
		presenter.onDeactivated();
	}

	public void revertPageAfterEmpty() {
		adapter.revertPageNum();
	}


    //主动入口打开和输入框输入行为的数据上报
    private void reportOpen(){
        StatsReporter.reportActivity(1);
    }
    private void reportInput(){
        StatsReporter.reportShow("apply_page","apply_input");
    }
}
