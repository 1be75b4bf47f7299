/*
 * Starts a plain-text share of the share_link_content string, filled with the encoded referrer,
 * through a chooser titled Share to.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;

import lornevia.theme.goldenchristmas.R;

public class ShareHelper {

    public static void share(Context context) {
        String content = context.getString(R.string.share_link_content, ReferrerEncoder.getReferrer(context, "function"));
        // An empty formatted string stops the share without starting any activity.
        if (content == null || "".equals(content)) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String subject = "";
        if (subject != null && !"".equals(subject)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        String title = "Share to";
        if (title != null && !"".equals(title)) {
            // The chooser wraps this same intent, so the text extra must be set before this call.
            context.startActivity(Intent.createChooser(shareIntent, title));
        } else {
            context.startActivity(shareIntent);
        }
    }
}
