package lornevia.theme;

import android.content.Context;
import android.support.customtabs.CustomTabsCallback;

/**
 * Wraps the support library's CustomTabsClient.
 */
public class CustomTabsClient {
    private final android.support.customtabs.CustomTabsClient client;

    CustomTabsClient(android.support.customtabs.CustomTabsClient client) {
        this.client = client;
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        return android.support.customtabs.CustomTabsClient.bindCustomTabsService(context, packageName, connection);
    }

    public boolean warmup(long flags) {
        return client.warmup(flags);
    }

    public CustomTabsSession newSession(CustomTabsCallback callback) {
        android.support.customtabs.CustomTabsSession session = client.newSession(callback);
        return session == null ? null : new CustomTabsSession(session);
    }
}
