/*
 * Dialog that asks the user to install another package and closes itself once that package is
 * present. Each resume checks again: if the package is installed the dialog dismisses, and
 * otherwise it launches the install guide. The activate button records the click, opens the store
 * page and launches the install guide through the click path. Show and click events are reported
 * along the way.
 */
package lornevia.theme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dl.shell.common.ShimmerFrameLayout;

import lornevia.theme.goldenchristmas.R;

public class RecallDialogFragment extends BaseDialogFragment {

	private static final String RECALL_PACKAGE_NAME = "com.cyrilor.funnykeyboard";

	public static RecallDialogFragment newInstance() {
		final Bundle arguments = new Bundle();
		final RecallDialogFragment fragment = new RecallDialogFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override public void onResume() {
		super.onResume();

		// This runs on every resume, so coming back from the store after installing closes the
		// dialog.
		if (AppLauncher.isAppInstalled(getContext(), RECALL_PACKAGE_NAME)) {
			dismiss();
		} else {
			openInstallGuide();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature has to be requested before the dialog's content is set up.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_recall, container, false);
		((ImageView) view.findViewById(R.id.dialog_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		view.findViewById(R.id.activate_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatsReporter.reportClick(getContext(),"click","RecallDialogFragment");
				// The context check covers only the preference write and the store launch;
				// onInstallClicked below still runs.
				if (getContext() != null) {
					ThemePrefs.recordRecallClick(RECALL_PACKAGE_NAME);
					AppLauncher.openMarket(getContext(), RECALL_PACKAGE_NAME, "recall_dialog");
				}
				RecallDialogFragment.this.onInstallClicked();
			}
		});
		ShimmerFrameLayout mShimmerViewContainer = (ShimmerFrameLayout) view
				.findViewById(R.id.btn_download_shimmer);
		mShimmerViewContainer.setAutoStart(true);
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(R.color.common_transparent);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// The width is the screen width less two 38dp margins; e.g. if dipToPx(38) gives 114
			// on a 1080-pixel screen, the width is 1080 - 228 = 852.
			int padding = ScreenUtil.getScreenWidth() - (ScreenUtil.dipToPx(38) * 2);
			layoutParams.width = padding;
			window.setAttributes(layoutParams);
		}
		StatsReporter.reportShow("show", "RecallDialogFragment");
		return view;
	}

	private void openInstallGuide() {
		StatsReporter.reportShow("install_page", "recall_dialog");
		InstallGuideLauncher
				.launch(getContext(), RECALL_PACKAGE_NAME, DataPipeConfig.themePipeId, "recall_install");
	}

	final void onInstallClicked() {
		StatsReporter.reportClick(getContext(), "install_page", "recall_install_btn");
		InstallGuideLauncher
				.launchFromClick(getContext(), RECALL_PACKAGE_NAME, DataPipeConfig.themePipeId, "recall_install");
	}

}
