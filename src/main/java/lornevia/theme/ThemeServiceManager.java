/*
 * Process-wide client for the theme-switch service of an external package. Callers register
 * callbacks, which wait in pendingCallbacks until a ThemeSwitch is available. Then either
 * registerCallback or the connection flushes the queue: it registers each callback remotely and
 * asks the service to apply this theme. themeSwitch, serviceBound and pendingCallbacks are shared
 * with ThemeServiceConnection, which sets them from the binder callback.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThemeServiceManager {

  private static volatile ThemeServiceManager instance;

  private final Context context;
  
  private final ThemeServiceConnection connection;
  
  private Handler handler = new Handler(Looper.getMainLooper());

  public boolean serviceBound = false;
  
  private volatile boolean bindRequested = false;
  
  ThemeSwitch themeSwitch;

  List<ThemeSwitchCallbackStub> pendingCallbacks = Collections.synchronizedList(new ArrayList<ThemeSwitchCallbackStub>(4));

  private ThemeServiceManager(Context context) {
    this.context = context;
    this.connection = new ThemeServiceConnection(this);
  }

  /**
   * Double-checked locking on the volatile field builds a single instance; only the first caller's
   * context is stored, and later arguments are ignored.
   */
  public static ThemeServiceManager getInstance(Context context) {
    if(instance == null) {
      synchronized (ThemeServiceManager.class) {
        if (instance == null) {
          instance = new ThemeServiceManager(context);
        }
      }
    }
    return instance;
  }

  public void registerCallback(ThemeSwitchCallbackStub callback) {
    pendingCallbacks.add(callback);
    // The callback is added before the check, so one registered while unbound waits in the queue
    // until onServiceConnected flushes it.
    if(themeSwitch != null) {
      notifyCallbacks();
    } else {
      bindService();
    }
  }
  
  public void unregisterCallback(ThemeSwitchCallbackStub callback) {
    try {
      if (themeSwitch != null) {
        themeSwitch.unregisterCallback(callback);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public void connect() {
    bindService();
  }

  public void bindService() {
    Intent intent = new Intent();
    intent.setPackage("com.cyrilor.funnykeyboard");
    intent.setAction("com.cyrilor.funnykeyboard.action.BIND_SERVICE");
    // BIND_AUTO_CREATE starts the service if needed; the connection object learns the result
    // asynchronously.
    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
  }

  public void releaseService() {
  }

  final void notifyCallbacks() {
    sendPendingCallbacks();
  }

  private void sendPendingCallbacks() {
    if(!pendingCallbacks.isEmpty()) {
      try{
        List<ThemeSwitchCallbackStub> sendingCallbacks;
        // Copying and clearing under the list's own lock keeps callbacks added meanwhile for the
        // next flush, so none is sent twice.
        synchronized (pendingCallbacks) {
          sendingCallbacks = new ArrayList<>(pendingCallbacks);
          pendingCallbacks.clear();
        }
        for (ThemeSwitchCallbackStub callback : sendingCallbacks) {
          themeSwitch.registerCallback(callback);
        }
        themeSwitch.applyTheme("lornevia.theme.goldenchristmas");
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }
}
