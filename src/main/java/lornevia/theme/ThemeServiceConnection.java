/*
 * Feeds binder connection events into ThemeServiceManager's shared fields. On connect it wraps the
 * binder, marks the manager bound and flushes callbacks queued before the connection. On
 * disconnect it clears themeSwitch, so the next registerCallback binds again.
 */
package lornevia.theme;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ThemeServiceConnection implements ServiceConnection {
  
  final ThemeServiceManager manager;
  
  ThemeServiceConnection(ThemeServiceManager manager) {
    this.manager = manager;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    manager.themeSwitch = ThemeSwitchStub.asInterface(service);
    manager.serviceBound = true;
    if (!manager.pendingCallbacks.isEmpty()) {
      manager.notifyCallbacks();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    manager.themeSwitch = null;
  }
  
}
