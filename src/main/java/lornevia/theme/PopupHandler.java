package lornevia.theme;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a feed widget's popup page from the widget's activity; false when it cannot.
 */
public final class PopupHandler {

    private PopupHandler() {
    }

    public static boolean handlePopup(Context context, String url) {
        if (!(context instanceof Activity)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
