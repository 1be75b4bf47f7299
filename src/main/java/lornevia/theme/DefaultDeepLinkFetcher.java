package lornevia.theme;

import android.content.Context;

/**
 * Asks Facebook's app-links service for the deferred deep link of this install.
 */
public class DefaultDeepLinkFetcher implements DeepLinkFetcher {
    @Override
    public void fetch(Context ctx, String fbId, com.facebook.applinks.b callback) {
        com.facebook.applinks.a.a(ctx, fbId, callback);
    }
}
