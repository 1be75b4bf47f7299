/*
 * Obtains the device advertising ID and caches it in shared preferences. fetchAdvertisingInfo does
 * the blocking work: it binds the advertising-ID service, waits for its binder through
 * BlockingServiceConnection, reads the ID and the limit flag, then unbinds. Both update methods
 * run that fetch on a new thread and store the result under the key that getCachedAdvertisingId
 * reads. They store an empty string when ad tracking is limited. updateAdvertisingIdAsync also
 * reports to a callback on the main thread.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.io.IOException;

public final class AdvertisingIdUtil {
  static final String TAG = AdvertisingIdUtil.class.getSimpleName();

  /**
   * Returns null when no update has stored a value yet, and an empty string when the last update
   * found ad tracking limited.
   */
  public static String getCachedAdvertisingId(Context context) {
    TaboolaLog.debug(TAG, "getCachedAdvertisingId :: called");
    SharedPreferences sharedPreferences = context.getSharedPreferences("com.taboola.android.SHARED_PREFERENCES_KEY", 0);
    String advertisingId = sharedPreferences.getString("com.taboola.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", (String) null);
    TaboolaLog.debug(TAG, "getCachedAdvertisingId :: id = " + advertisingId);
    return advertisingId;
  }

  public static void updateCachedAdvertisingIdAsync(final Context context) {
    TaboolaLog.debug(TAG, "updateCachedAdvertisingIdAsync :: called");
    (new Thread(new Runnable() {
      public void run() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.taboola.android.SHARED_PREFERENCES_KEY", 0);

        try {
          AdvertisingIdInfo info = AdvertisingIdUtil.fetchAdvertisingInfo(context);
          if (info.isLimitAdTrackingEnabled()) {
            TaboolaLog.debug(AdvertisingIdUtil.TAG, "updateCachedAdvertisingIdAsync :: sLimitAdTrackingEnabled() == true. AdvertisingId is not available");
            sharedPreferences.edit().putString("com.taboola.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", "").apply();
          } else {
            String advertisingId = info.getAdvertisingId();
            TaboolaLog.debug(AdvertisingIdUtil.TAG, "updateCachedAdvertisingIdAsync :: advertisingId = " + advertisingId);
            sharedPreferences.edit().putString("com.taboola.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", advertisingId).apply();
          }
        } catch (Exception e) {
          TaboolaLog.debug(AdvertisingIdUtil.TAG, "updateCachedAdvertisingIdAsync :: failed");
          e.printStackTrace();
        }

      }
    })).start();
  }

  /**
   * In this variant the preference write and the callback both run on the main thread; a null
   * callback leaves just the cache update.
   */
  public static void updateAdvertisingIdAsync(final Context context, final AdvertisingIdCallback callback) {
    TaboolaLog.debug(TAG, "updateAdvertisingIdAsync :: called");
    (new Thread(new Runnable() {
      public void run() {
        // Bound to the main looper so that each posted result runs on the main thread.
        final Handler handler = new Handler(context.getMainLooper());
        final SharedPreferences sharedPreferences = context.getSharedPreferences("com.taboola.android.SHARED_PREFERENCES_KEY", 0);

        try {
          AdvertisingIdInfo info = AdvertisingIdUtil.fetchAdvertisingInfo(context);
          if (info.isLimitAdTrackingEnabled()) {
            handler.post(new Runnable() {
              public void run() {
                TaboolaLog.debug(AdvertisingIdUtil.TAG, "updateAdvertisingIdAsync :: sLimitAdTrackingEnabled() == true. AdvertisingId is not available");
                sharedPreferences.edit().putString("com.taboola.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", "").apply();
                if (callback != null) {
                  callback.onFailed();
                }

              }
            });
          } else {
            final String advertisingId = info.getAdvertisingId();
            handler.post(new Runnable() {
              public void run() {
                TaboolaLog.debug(AdvertisingIdUtil.TAG, "updateAdvertisingIdAsync :: advertisingId = " + advertisingId);
                sharedPreferences.edit().putString("com.taboola.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", advertisingId).apply();
                if (callback != null) {
                  callback.onSuccess(advertisingId);
                }

              }
            });
          }
        } catch (Exception e) {
          TaboolaLog.debug(AdvertisingIdUtil.TAG, "updateAdvertisingIdAsync :: failed");
          e.printStackTrace();
          // On failure the cache is left unchanged and onFailed is sent, the same callback used
          // when tracking is limited.
          handler.post(new Runnable() {
            public void run() {
              if (callback != null) {
                callback.onFailed();
              }

            }
          });
        }

      }
    })).start();
  }

  public static AdvertisingIdInfo fetchAdvertisingInfo(Context context) throws PackageManager.NameNotFoundException, RemoteException, IOException, InterruptedException {
    // Checked first because takeBinder below blocks until the service connects, and on the main
    // thread that wait would stall the looper that delivers the connection callback.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Cannot be called from the main thread");
    } else {
      try {
        // Throws PackageManager.NameNotFoundException, printed and rethrown, when the
        // com.android.vending package is not installed; the returned package info is unused.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }

      BlockingServiceConnection blockingServiceConnection = new BlockingServiceConnection();
      Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
      intent.setPackage("com.google.android.gms");


      // A false return from bindService becomes an IOException before any wait on the binder
      // begins.
      if (!context.bindService(intent, blockingServiceConnection, Context.BIND_AUTO_CREATE)) {
        TaboolaLog.error(TAG, "bindService fail");
        throw new IOException("Google Play connection failed");
      } else {
        AdvertisingIdInfo info;
        try {
          // takeBinder waits here until onServiceConnected delivers the binder; the ID and the
          // limit flag (requested with argument true) are both read over that one binder.
          AdIdBinder advertisingInfoReader = new AdIdBinder(blockingServiceConnection.takeBinder());
          info = new AdvertisingIdInfo(advertisingInfoReader.getId(), advertisingInfoReader.isLimitAdTrackingEnabled(true));
        } catch (Exception exception) {
          exception.printStackTrace();
          throw exception;
        } finally {
          // Unbinding in finally releases the connection whether reading succeeded or threw, so
          // each successful bind is paired with one unbind.
          context.unbindService(blockingServiceConnection);
        }

        return info;
      }
    }
  }
}
