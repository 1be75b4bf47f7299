/*
 * Guides the user through turning on the keyboard: first enabling it in system input settings,
 * then choosing it as the current input method. The arguments decide which step is active, and
 * updateButtons disables or hides the other button, reports the variant shown and pulses the
 * active one. The enable path opens settings and arms EnableInputHandler, which checks every 200
 * ms until the keyboard is enabled and then relaunches MainActivity. The switch path opens the
 * input method picker and registers InputMethodChangedReceiver, which presses back once the
 * keyboard is the default. onResume cancels the polling and removes the guide toast shown over
 * settings.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrilor.funnykeyboard.theme.MainActivity;

import lornevia.theme.goldenchristmas.R;

public class EnableInputFragment extends HandlerFragment
        implements View.OnClickListener {

    public static final String EXTRA_INPUT_STATE = "bundle.input.state";
    public static final String EXTRA_INPUT_ENABLED = "bundle.input.enable";

    /**
     * Only these two states pick a button to highlight; any other value starts the guide with no
     * target and no hand.
     */
    private static final int STATE_ENABLE = 1;
    private static final int STATE_SWITCH = 2;

    //此 tag 用来区分双切换按钮页面和只有一个切换按钮页面
    private String switchBtnTag = "dual_switch_btn";

    private int inputState;
    private LinearLayout enableButton;
    private LinearLayout switchButton;
    private ImageView guideHand;
    private ImageView switchGuideHand;
    private PulseAnimationController guideController;

    /**
     * On the switch page, true keeps the enable button visible but disabled (reported as
     * dual_switch); false hides it and the switch step number (single_switch).
     */
    private boolean inputEnable;

    public static EnableInputFragment newInstance(int inputState, boolean inputEnabled) {
        EnableInputFragment fragment = new EnableInputFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_INPUT_STATE, inputState);
        bundle.putBoolean(EXTRA_INPUT_ENABLED, inputEnabled);

        fragment.setArguments(bundle);

        return fragment;
    }

    public static EnableInputFragment newEnableInstance() {
        return newInstance(STATE_ENABLE, false);
    }

    public static EnableInputFragment newSwitchInstance() {
        return newInstance(STATE_SWITCH, false);
    }

    public static EnableInputFragment newSwitchEnabledInstance() {
        return newInstance(STATE_SWITCH, true);
    }

    private EnableInputHandler handler2;
    InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handler2 and inputMethodManager are set only when a context exists here, while onResume,
        // onClick and stopMonitoring use them without checks, so the fragment must be attached by
        // onCreate.
        if (getContext() != null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            handler2 = new EnableInputHandler(this, (MainActivity) getActivity(), inputMethodManager);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from settings stops the 200 ms polling armed by openInputSettings and hides
        // the toast shown over the settings screen.
        handler2.cancelRetry();
        releaseGuide();
        StatsReporter.reportShow("activate_page", "activate_input");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enable_input, container, false);

        enableButton = (LinearLayout) rootView.findViewById(R.id.btn_enable);
        switchButton = (LinearLayout) rootView.findViewById(R.id.btn_switch);
        guideHand = (ImageView) rootView.findViewById(R.id.guide_hand);
        switchGuideHand = (ImageView) rootView.findViewById(R.id.switch_guide_hand);

        enableButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        SimpleDraweeView preview = (SimpleDraweeView) rootView.findViewById(R.id.preview);
        preview.setImageResource(R.drawable.skin_guide_preview);

        // readArguments also calls updateButtons, so it must run after every view field above is
        // assigned.
        readArguments();
        return rootView;
    }


    private void updateButtons() {
        ViewGroup _view;
        ImageView guideHand = null;
        if (inputState == STATE_SWITCH) {
            _view = switchButton;
            guideHand = switchGuideHand;
            switchGuideHand.setVisibility(View.VISIBLE);
            if (inputEnable) {
                enableButton.setEnabled(false);
                enableButton.findViewById(R.id.enable_num).setEnabled(false);
                StatsReporter.reportShow("activate_page", "dual_switch");
            } else {
                enableButton.setVisibility(View.INVISIBLE);
                hideView(switchButton.findViewById(R.id.tv_number));
                switchBtnTag = "single_switch_btn";
                StatsReporter.reportShow("activate_page", "single_switch");
            }
        } else if (inputState == STATE_ENABLE) {
            _view = enableButton;
            guideHand = this.guideHand;
            this.guideHand.setVisibility(View.VISIBLE);
            switchButton.setEnabled(false);
            switchButton.setClickable(false);
            switchButton.findViewById(R.id.tv_number).setEnabled(false);
            StatsReporter.reportShow("activate_page", "dual_enable");
        } else {
            _view = null;
        }
        startGuide(_view, guideHand);
    }

    private void startGuide(ViewGroup target, ImageView guideHand) {
        // A new controller is made on each call and only the latest is kept, so stopGuide can stop
        // only that one.
        guideController = new PulseAnimationController();
        guideController.playAnimation(target, guideHand);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pulse is not restarted in onResume, only when the view is created again.
        stopGuide();
    }

    private void stopGuide() {
        if (guideController != null) {
            guideController.stop();
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        // getArguments() must be non-null, as it is for instances made by newInstance; a missing
        // key reads as 0 or false.
        inputState = args.getInt(EXTRA_INPUT_STATE);
        inputEnable = args.getBoolean(EXTRA_INPUT_ENABLED);
        updateButtons();
    }

    private void hideView(View v1) {
        if (v1 != null) {
            v1.setClickable(false);
            v1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click ends the pulse animation before the button is identified.
        stopGuide();
        if (v == enableButton) {
            StatsReporter.reportClick(getContext(),
                    "activate_page",
                    "enable_btn");
            openInputSettings();
        } else if (v == switchButton) {
            StatsReporter.reportClick(getContext(),
                    "activate_page",
                    switchBtnTag);
            toggleInputMethod();
        }
    }

    private void openInputSettings() {
        // Nothing happens if the keyboard is already enabled. Polling is armed before leaving, so
        // the handler can notice the change while the settings screen is in front.
        if (!InputMethodUtils.isImeEnabled(getContext(), inputMethodManager)) {
            handler2.scheduleRetry();
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // The guide toast appears 300 ms after the settings activity is requested.
                delayedRecheck();
            } else {
                Toast.makeText(getActivity(), R.string.toast_select_inputmethod_tips, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void delayedRecheck() {
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                guide = KeyboardGuideToast.showGuide(getContext());
            }
        }, 300);
    }

    /**
     * Set by delayedRecheck and cleared by releaseGuide, which both onResume and
     * EnableInputHandler call.
     */
    KeyboardGuideToast guide;

    final void releaseGuide() {
        if (guide != null) {
            guide.hide();
            guide = null;
        }
    }

    private void toggleInputMethod() {
        // The picker lists only enabled input methods, so a keyboard that is not yet enabled is
        // sent through the enable flow instead.
        if (InputMethodUtils.isImeEnabled(getContext(), inputMethodManager)) {
            registerInputChangeReceiver();
            Toast.makeText(getActivity(), R.string.toast_select_inputmethod_tips,
                    Toast.LENGTH_SHORT).show();
            inputMethodManager.showInputMethodPicker();
        } else {
            openInputSettings();
        }
    }

    private InputMethodChangedReceiver receiver;

    private void registerInputChangeReceiver() {
        ActivityHost activity = (ActivityHost) getActivity();
        // The receiver == null check keeps repeated switch clicks from registering a second
        // receiver.
        if (activity != null && receiver == null) {
            final IntentFilter intentToReceiveFilter = new IntentFilter();
            intentToReceiveFilter.setPriority(999);
            intentToReceiveFilter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
            receiver = new InputMethodChangedReceiver(this);
            activity.registerReceiver(receiver, intentToReceiveFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy clears only the base handler's queue, not handler2's.
        if (receiver != null) {
            ActivityHost activity = (ActivityHost) getActivity();
            if (activity != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    @Override
    public boolean shouldKeepOnBack() {
        return true;
    }

    public void stopMonitoring() {
        // Removes every pending poll and the delayed toast runnable, both posted on handler2, then
        // unregisters the receiver as onDestroy does.
        handler2.removeCallbacksAndMessages(null);
        if (receiver != null) {
            ActivityHost activity = (ActivityHost) getActivity();
            if (activity != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }
}
