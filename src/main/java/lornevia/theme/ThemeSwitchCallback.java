/*
 * Binder interface through which the service reports a theme's applied or failed result with a
 * state code.
 */
package lornevia.theme;

import android.os.IInterface;
import android.os.RemoteException;

public interface ThemeSwitchCallback extends IInterface {

  public void onThemeApplied(int state, String packageName) throws RemoteException;

  public void onThemeFailed(int state, String packageName) throws RemoteException;

}
