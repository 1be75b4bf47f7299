/*
 * Binder interface for the remote theme service: applying a theme, managing ThemeSwitchCallback
 * listeners and querying status. ThemeSwitchStub and ThemeSwitchProxy map each method to a
 * transaction code, and every call can throw RemoteException.
 */
package lornevia.theme;

import android.os.IInterface;
import android.os.RemoteException;

public interface ThemeSwitch extends IInterface {
  
    public void applyTheme(String packageName) throws RemoteException;
    
    public void registerCallback(ThemeSwitchCallback callback) throws RemoteException;
    
    public void unregisterCallback(ThemeSwitchCallback callback) throws RemoteException;
    
    public boolean isThemeInstalled(String packageName) throws RemoteException;
    
    public boolean isSwitched() throws RemoteException;
    
    public boolean isReady() throws RemoteException;
    
}
