package lornevia.theme;

import android.content.Context;
import android.widget.Toast;

import lornevia.theme.goldenchristmas.R;

/**
 * The hint shown over the input-method settings: which keyboard to turn on.
 */
public class KeyboardGuideToast {
    private final Toast toast;

    private KeyboardGuideToast(Toast toast) {
        this.toast = toast;
    }

    public static KeyboardGuideToast showGuide(Context context) {
        Toast toast = Toast.makeText(context.getApplicationContext(), R.string.keyboard_guide_tips, Toast.LENGTH_LONG);
        toast.show();
        return new KeyboardGuideToast(toast);
    }

    public void hide() {
        toast.cancel();
    }
}
