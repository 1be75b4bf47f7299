package lornevia.theme;

/**
 * Wraps the support library's CustomTabsSession.
 */
public class CustomTabsSession {
    final android.support.customtabs.CustomTabsSession session;

    CustomTabsSession(android.support.customtabs.CustomTabsSession session) {
        this.session = session;
    }
}
