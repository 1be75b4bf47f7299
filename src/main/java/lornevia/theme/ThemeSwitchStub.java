/*
 * Service-side ThemeSwitch: subclasses implement the six operations, and onTransact decodes each
 * incoming parcel by transaction code, calls the matching method and writes the reply. asInterface
 * is the client entry point. It returns a local object when the binder is in this process, and
 * otherwise wraps the binder in a ThemeSwitchProxy.
 */
package lornevia.theme;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ThemeSwitchStub extends Binder implements ThemeSwitch {

  private static final String DESCRIPTOR = "com.cyrilor.lornevia.theme.ThemeSwitch";

  /**
   * These are package-private so that ThemeSwitchProxy uses the same codes. A number changed on
   * only one side routes calls to the wrong method.
   */
  static final int TRANSACTION_applyTheme = 1;
  static final int TRANSACTION_registerCallback = 2;
  static final int TRANSACTION_unregisterCallback = 3;
  static final int TRANSACTION_isThemeInstalled = 4;
  static final int TRANSACTION_isSwitched = 5;
  static final int TRANSACTION_isReady = 6;
  
  /**
   * Cast an IBinder object into an com.cyrilor.lornevia.theme.ThemeSwitch interface,
   * generating a proxy if needed.
   */
  public static ThemeSwitch asInterface(IBinder obj) {
    if ((obj == null)) {
      return null;
    }
    IInterface iin = obj
        .queryLocalInterface(DESCRIPTOR);
    if (((iin != null) && (iin instanceof ThemeSwitch))) {
      return ((ThemeSwitch) iin);
    }
    return new ThemeSwitchProxy(obj);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply,
      int flags) throws RemoteException {
    switch (code) {
      case INTERFACE_TRANSACTION: {
        // INTERFACE_TRANSACTION answers with the descriptor, so a caller can check which interface
        // the binder implements.
        reply.writeString(DESCRIPTOR);
        return true;
      }

      case TRANSACTION_applyTheme: {
        data.enforceInterface(DESCRIPTOR);
        this.applyTheme(data.readString());
        reply.writeNoException();
        return true;
      }

      case TRANSACTION_registerCallback: {
        data.enforceInterface(DESCRIPTOR);
        ThemeSwitchCallback _arg0;
        // ThemeSwitchCallbackStub.asInterface wraps the callback binder. It gives a proxy when the
        // caller is in another process, and null when a null binder was sent.
        _arg0 = ThemeSwitchCallbackStub.asInterface(data.readStrongBinder());
        this.registerCallback(_arg0);
        reply.writeNoException();
        return true;
      }

      case TRANSACTION_unregisterCallback: {
        data.enforceInterface(DESCRIPTOR);
        ThemeSwitchCallback _arg0;
        _arg0 = ThemeSwitchCallbackStub.asInterface(data.readStrongBinder());
        this.unregisterCallback(_arg0);
        reply.writeNoException();
        return true;
      }

      case TRANSACTION_isThemeInstalled: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        boolean _result = this.isThemeInstalled(_arg0);
        reply.writeNoException();
        // The result is written after writeNoException, matching the proxy's read order, with true
        // as 1 and false as 0.
        reply.writeInt(_result ? 1 : 0);
        return true;
      }

      case TRANSACTION_isSwitched: {
        data.enforceInterface(DESCRIPTOR);
        boolean result = this.isSwitched();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      
      case TRANSACTION_isReady: {
        data.enforceInterface(DESCRIPTOR);
        boolean result = this.isReady();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }

    }
    return super.onTransact(code, data, reply, flags);
  }
  
}
