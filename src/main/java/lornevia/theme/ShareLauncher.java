/*
 * Forwards only the context to ShareHelper, which builds its own text.
 */
package lornevia.theme;

import android.content.Context;

public class ShareLauncher {

    public static void share(Context context, String content, String subject, String title) {
        ShareHelper.share(context);
    }

}
