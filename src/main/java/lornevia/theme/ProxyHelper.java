package lornevia.theme;

import android.content.Context;

import java.lang.reflect.Method;

import org.apache.http.HttpHost;

public class ProxyHelper {
    private static Method preferredHostMethod;

    static {
        try {
            Class<?> proxyClass = ClassLoader.getSystemClassLoader().loadClass("android.net.Proxy");
            preferredHostMethod = proxyClass.getDeclaredMethod("getPreferredHttpHost", Context.class, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the preferred host for this request
     *
     * @param context
     * @param host
     * @return The preferred host or null if there is no preferred host
     */
    public static final HttpHost getPreferredHost(Context context, String host) {
        if (!NetworkUtils.isProxyConfigured()) return null;

        if (preferredHostMethod == null) return null;

        try {
            return (HttpHost) preferredHostMethod.invoke(null, context, host);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
