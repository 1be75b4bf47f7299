/*
 * Lets IplLib's deferred deep-link lookup go through an interchangeable fetcher.
 */
package lornevia.theme;

import android.content.Context;

public interface DeepLinkFetcher {

    void fetch(Context ctx, String fbId, com.facebook.applinks.b callback);
}
