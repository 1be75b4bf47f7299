package com.cyrilor.funnykeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Puts the stand-in keyboard app (stubs/com/cyrilor/funnykeyboard) into Robolectric's device, as if
 * the user had installed it: its package with a version code, its theme service behind the
 * BIND_SERVICE action, and its input method in one of the states the theme's pages react to.
 */
public final class KeyboardStandIn {
    public static final String PKG = "com.cyrilor.funnykeyboard";
    public static final String BIND_ACTION = "com.cyrilor.funnykeyboard.action.BIND_SERVICE";
    static final String IME_CLASS = PKG + ".LatinIME";
    static final String OTHER_IME = "com.android.inputmethod.latin/.LatinIME";

    /** The input-method states: installed only, enabled in the settings, the current input method. */
    public static final String INSTALLED = "installed";
    public static final String ENABLED = "enabled";
    public static final String DEFAULT = "default";

    private KeyboardStandIn() {
    }

    /** Installs the keyboard (version versionCode) with its input method in state; tells the apps. */
    public static void install(int versionCode, String state) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.firstInstallTime = System.currentTimeMillis();
        shadowOf(app.getPackageManager()).installPackage(info);
        ThemeService service = Robolectric.setupService(ThemeService.class);
        Intent bind = new Intent(BIND_ACTION).setPackage(PKG);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PKG, ThemeService.class.getName()), service.onBind(bind));
        setImeState(state);
        AppTestSupport.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
    }

    /** Sets the keyboard's input method to installed (not enabled), enabled or default. */
    public static void setImeState(String state) {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo ime = new InputMethodInfo(PKG, IME_CLASS, "Funny Keyboard", null);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(ime));
        boolean enabled = ENABLED.equals(state) || DEFAULT.equals(state);
        shadowOf(imm).setEnabledInputMethodInfoList(enabled
                ? Collections.singletonList(ime) : Collections.<InputMethodInfo>emptyList());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                DEFAULT.equals(state) ? PKG + "/" + IME_CLASS : OTHER_IME);
        if (DEFAULT.equals(state)) {
            app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        }
    }
}
