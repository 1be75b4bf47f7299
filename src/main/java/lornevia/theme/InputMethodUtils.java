package lornevia.theme;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Reads whether the keyboard app's input method is enabled and whether it is the current one.
 */
public final class InputMethodUtils {
    static final String KEYBOARD_PACKAGE = "com.cyrilor.funnykeyboard";

    private InputMethodUtils() {
    }

    /** 0: the keyboard is not enabled; 1: enabled but not the current input method; 2: ready. */
    public static int getImeState(Context context, InputMethodManager imm) {
        if (!isImeEnabled(context, imm)) {
            return 0;
        }
        return isImeDefault(context, imm) ? 2 : 1;
    }

    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        if (imm == null) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (KEYBOARD_PACKAGE.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImeDefault(Context context, InputMethodManager imm) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName current = id == null ? null : ComponentName.unflattenFromString(id);
        return current != null && KEYBOARD_PACKAGE.equals(current.getPackageName());
    }
}
