/*
 * Looks up the advertising identifier and limit-ad-tracking flag away from the main thread.
 * fetchAsync starts a thread that runs fetch and passes the result to an AdIdCallback, or sends
 * any throwable to ErrorReporter. fetch calls the Play Services client by reflection when
 * isPlayServicesAvailable reports it usable, and otherwise binds the identifier service through
 * OneShotServiceConnection and AdIdBinder. Failures of single reflective getters fall back to
 * defaults, while other exceptions are rethrown unchecked.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 获取广告标示符
 */
@SuppressWarnings("unchecked")


public class AdvertisingIdFetcher {

    /**
     * 以异步线程方式获取广告ID
     *
     * @param listener                  错误事件监听器
     * @param automaticPoseidonRegister 是否读取广告ID
     * @param callback                  广告ID获取结果回调
     */
    public void fetchAsync(final Context context, final boolean automaticPoseidonRegister, final AdIdCallback callback, final EventDispatcher listener) {
        // With no callback there is nobody to receive a result, so no thread is started.
        if (callback == null)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The worker thread satisfies fetch's rule against running on the main thread.
                    AdIdInfo adIdInfo = new AdvertisingIdFetcher().fetch(context, automaticPoseidonRegister);
                    if (adIdInfo != null) {
                        callback.onResult(adIdInfo.getAdvertisingId(), adIdInfo.getLimitAdTracking());
                    } else {
                        // A null result, as when the client class is missing, still reaches the
                        // callback as a null id and a false flag.
                        callback.onResult(null, false);
                    }
                } catch (Throwable e) {
                    // On any throwable the callback is not called; the listener gets the report
                    // instead.
                    ErrorReporter.report(listener, e);
                }
            }
        }).start();
    }

    /**
     * Retrieve Android's Advertising Identifier.
     *
     * @param context : Current context
     * @return : Advertising Identifier Info
     */
    public AdIdInfo fetch(Context context, boolean automaticPoseidonRegister) {
        // The service path blocks in takeBinder until a binder arrives, so callers must be on a
        // worker thread.
        if (ThreadUtils2.isMainThread())
            throw new IllegalStateException("Cannot be called from the main thread");
        if (context == null)
            throw new IllegalStateException("The context can not null");
        String advertisingId = null;
        boolean limitAdTracking = false;
        AdIdInfo adIdInfo = null;
        try {
            // Save Google Play Services App setting state
            boolean isAppAvailable = isPlayServicesAvailable(context);
            if (isAppAvailable) {
                Class advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Method getAdvertisingIdInfoMethod = advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
                Object obj = getAdvertisingIdInfoMethod.invoke(null, context);
                if (obj != null) {
                    // When automaticPoseidonRegister is false the id stays null but the flag is
                    // still read.
                    advertisingId = automaticPoseidonRegister ? readId(obj, advertisingId) : null;
                    limitAdTracking = readLimitAdTracking(obj, limitAdTracking);
                }
                if (obj != null)
                    adIdInfo = new AdIdInfo(advertisingId, limitAdTracking);
            } else {
                Logger4.warn("The App can not use Goole Play Services library");
                // Its exceptions, including a missing store package, reach the generic catch
                // below.
                adIdInfo = fetchViaService(context);
            }
        } catch (ClassNotFoundException e) {
            // A missing client class is not treated as an error, and fetch returns null.
            Logger4.warn("Can not found Goole Play Services class : com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (Exception error) {
            // sneakyThrow lets checked exceptions such as IOException escape a method that
            // declares none.
            throw sneakyThrow(error);// error must be re-thrown
        } catch (Error error) {
            throw error;// error must be re-thrown
        }

        return adIdInfo;
    }

    /**
     * Needs the store package installed, since getPackageInfo throws otherwise. Binds with
     * BIND_AUTO_CREATE, blocks until the binder is delivered, reads both values through AdIdBinder
     * and unbinds in finally whether the reads succeed or throw. A false return from bindService
     * ends in an IOException.
     */
    private static AdIdInfo fetchViaService(Context context) throws Exception {
        // google play store only
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        // A new connection for each call, since takeBinder may be used only once per instance.
        OneShotServiceConnection connection = new OneShotServiceConnection();

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                AdIdBinder adIdBinder = new AdIdBinder(connection.takeBinder());
                return new AdIdInfo(adIdBinder.getId(), adIdBinder.isLimitAdTrackingEnabled(true));
            } catch (Exception e) {
                throw e;
            } finally {
                context.unbindService(connection);
            }
        }

        throw new IOException("Google Play connection failed");
    }

    /**
     * Only an Integer result of 0 counts as available; a missing class or method, or any other
     * reflective failure, yields false.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        boolean available = false;
        try {
            Class googlePlayServicesUtilClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Method isGooglePlayServicesAvailableMethod = googlePlayServicesUtilClass.getMethod("isGooglePlayServicesAvailable", Context.class);
            Object result = isGooglePlayServicesAvailableMethod.invoke(null, context);
            if (result != null)
                available = ((Integer) result) == 0;
        } catch (Exception error) {
            // errors of google play services (missing class etc.) are ignored
        }
        return available;
    }

    /**
     * Returns getId from the info object, or the passed-in fallback if the call fails.
     */
    private String readId(Object adInfo, String advertisingId) {
        try {
            Method getIdMethod = adInfo.getClass().getMethod("getId");
            return (String) getIdMethod.invoke(adInfo);
        } catch (Exception error) {
            // errors of google play services (missing method etc.) are ignored
        }
        return advertisingId;
    }

    /**
     * Same pattern for isLimitAdTrackingEnabled; a null Boolean also keeps the fallback.
     */
    private boolean readLimitAdTracking(Object adInfo, boolean limitAdTracking) {
        try {
            Method isLimitAdTrackingEnabledMethod = adInfo.getClass().getMethod("isLimitAdTrackingEnabled");
            Boolean limitAdTrackingEnabled = (Boolean) isLimitAdTrackingEnabledMethod.invoke(adInfo);
            if (limitAdTrackingEnabled != null) {
                limitAdTracking = limitAdTrackingEnabled;
            }
        } catch (Exception error) {
            // errors of google play services (missing method etc.) are ignored
        }
        return limitAdTracking;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged and nothing is
        // ever returned; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
