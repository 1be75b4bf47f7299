package lornevia.theme;

import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens a url in a Custom Tab of the given session: new co(session).a() builds the tab's intent,
 * a(context, uri) launches it.
 */
public class co {
    private final CustomTabsIntent.Builder builder;
    private CustomTabsIntent intent;

    public co(CustomTabsSession session) {
        builder = session == null ? new CustomTabsIntent.Builder() : new CustomTabsIntent.Builder(session.session);
    }

    public co a() {
        intent = builder.build();
        return this;
    }

    public void a(Context context, Uri uri) {
        intent.launchUrl(context, uri);
    }
}
