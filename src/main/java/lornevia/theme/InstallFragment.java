/*
 * Drives the install or update page. A tap reports the click and launches the install guide, then
 * either shows an interstitial ad or opens the market listing at once. If an ad was shown,
 * launchPending moves the market launch to the next onResume. installStarted records that the
 * market was opened, so the next onResume may show a resume-page ad. Otherwise onResume refreshes
 * the activity when the keyboard package is present, or shows the install guide again.
 */
package lornevia.theme;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrilor.funnykeyboard.theme.MainActivity;

import lornevia.theme.goldenchristmas.R;

/**
 * Install or update page for the "com.cyrilor.funnykeyboard" package. The type argument only changes
 * the button and title text.
 */
public class InstallFragment extends HandlerFragment {

    private static final String EXTRA_TYPE = "bundle.extra.type";
    private static final int TYPE_INSTALL = 1;
    private static final int TYPE_UPDATE = 2;
    private TextView buttonText;
    private TextView titleText;

    public static InstallFragment newInstallInstance() {
        InstallFragment fragment = new InstallFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_INSTALL);
        fragment.setArguments(args);
        return fragment;
    }

    public static InstallFragment newUpdateInstance() {
        InstallFragment fragment = new InstallFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_UPDATE);
        fragment.setArguments(args);
        return fragment;
    }

    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logPageShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerPackageReceiver();
        // True means the click showed an ad instead of opening the market; the market opens on the
        // first resume after that.
        if (launchPending) {
            launchPending = false;
            startInstall();
        } else if (!installStarted || !updateMonitor.tryShowInterstitial()) {
            MainActivity activity = (MainActivity) getActivity();
            // The update page shows while the keyboard is installed, so only the install page
            // refreshes here; an update arrives through AppInstallReceiver.
            if (activity != null && !activity.isFinishing() && type != TYPE_UPDATE
                    && AppLauncher.isAppInstalled(activity, "com.cyrilor.funnykeyboard")) {
                activity.refreshPage();
            } else {
                showInstallGuide();
            }
        } else {
            installStarted = false;
        }
    }

    /**
     * Without arguments, type stays 0, which matches neither constant, so the page behaves as the
     * install page.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt(EXTRA_TYPE);
        }
    }

    private boolean installStarted = false;

    boolean launchPending;

    /**
     * Sets installStarted and records a timestamp for the keyboard package before opening its
     * market listing, so onResume knows the user left for the market.
     */
    final void startInstall() {
        installStarted = true;
        ThemePrefs.recordTimeStamp("com.cyrilor.funnykeyboard");
        AppLauncher.openMarket(getContext(), "com.cyrilor.funnykeyboard");
    }

    // The filter is built but never registered.
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
    }

    /**
     * Any activity result, whatever its codes, sends the activity back to its initial page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.showInitialPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_install, container, false);

        SimpleDraweeView preview = (SimpleDraweeView) v.findViewById(R.id.iv_preview);
        SimpleDraweeView preview2 = (SimpleDraweeView) v.findViewById(R.id.preview_shadow);
        buttonText = (TextView) v.findViewById(R.id.btn_text);
        titleText = (TextView) v.findViewById(R.id.tv_title);
        preview.setImageResource(R.drawable.skin_guide_preview);
        preview2.setImageResource(R.drawable.skin_guide_preview);

        readArguments();
        // updateTexts needs type, so readArguments must run first; only the update type replaces
        // texts, so install wording comes from the layout.
        updateTexts();
        return v;
    }

    InstallPageAdController installMonitor;
    private ResumePageAdController updateMonitor;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both controllers come from getInstance and are loaded each time the view is created;
        // only installMonitor is destroyed in onDestroy.
        installMonitor = InstallPageAdController.getInstance();
        updateMonitor = ResumePageAdController.getInstance();

        installMonitor.load();
        updateMonitor.load();

        view.findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click report and guide launch come before the ad decision, so they happen
                // whether or not an ad appears.
                onInstallClicked();
                launchPending = installMonitor.tryShowInterstitial();
                if (!launchPending) {
                    startInstall();
                }
            }
        });
    }

    final void onInstallClicked() {
        StatsReporter.reportClick(getContext(),
                "install_page",
                "install_btn");
        InstallGuideLauncher.launchGuide(getContext(),
                "com.cyrilor.funnykeyboard",
                DataPipeConfig.secondaryPipeId,
                "guide_install");
    }

    private void updateTexts() {
        if (type == TYPE_UPDATE) {
            buttonText.setText(R.string.btn_update);
            titleText.setText(R.string.pkg_update);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // installMonitor is assigned in onViewCreated, so this expects the view to have been
        // created.
        installMonitor.destroy();
    }

    private void showInstallGuide() {
        StatsReporter.reportShow("install_page",
                "install_input");
        InstallGuideLauncher.showGuide(getContext(),
                "com.cyrilor.funnykeyboard",
                DataPipeConfig.secondaryPipeId,
                "guide_install");
    }

    private void logPageShown() {
        StatsReporter.reportActivity(1);
    }
}
