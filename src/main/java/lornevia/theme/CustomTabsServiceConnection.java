package lornevia.theme;

import android.content.ComponentName;

/**
 * The support library's Custom Tabs service connection, handing on a CustomTabsClient of this
 * package.
 */
public abstract class CustomTabsServiceConnection extends android.support.customtabs.CustomTabsServiceConnection {

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);

    @Override
    public final void onCustomTabsServiceConnected(ComponentName name, android.support.customtabs.CustomTabsClient client) {
        onCustomTabsServiceConnected(name, new CustomTabsClient(client));
    }
}
