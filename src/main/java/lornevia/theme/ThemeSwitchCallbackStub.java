/*
 * Receiving side of ThemeSwitchCallback: subclasses implement the two callbacks, and onTransact
 * unpacks incoming parcels and calls them. asInterface returns the local object when the binder
 * lives in this process and a ThemeSwitchCallbackProxy otherwise.
 */
package lornevia.theme;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ThemeSwitchCallbackStub extends Binder implements ThemeSwitchCallback {
  
  private static final String DESCRIPTOR = "com.cyrilor.lornevia.theme.ThemeSwitchCallback";

  private static final int TRANSACTION_onThemeApplied = 1;
  private static final int TRANSACTION_onThemeFailed = 2;
  
  /**
   * Construct the stub and attach it to the interface.
   */
  public ThemeSwitchCallbackStub() {
    // Attaching under DESCRIPTOR lets queryLocalInterface in this process return this object
    // itself, which skips parceling.
    this.attachInterface(this, DESCRIPTOR);
  }

  /**
   * Cast an IBinder object into an com.cyrilor.lornevia.theme.ThemeSwitchCallback interface,
   * generating a proxy if needed.
   */
  public static ThemeSwitchCallback asInterface(IBinder obj) {
    if ((obj == null)) {
      return null;
    }
    IInterface iin = obj
        .queryLocalInterface(DESCRIPTOR);
    if (((iin != null) && (iin instanceof ThemeSwitchCallback))) {
      return ((ThemeSwitchCallback) iin);
    }
    return new ThemeSwitchCallbackProxy(obj);
  }

  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply,
      int flags) throws RemoteException {
    switch (code) {
      case INTERFACE_TRANSACTION: {
        reply.writeString(DESCRIPTOR);
        return true;
      }

      case TRANSACTION_onThemeApplied: {
        // enforceInterface rejects any parcel whose interface token is not DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        // Arguments are read in the order the sender wrote them, an int state and then a string;
        // changing only one side breaks decoding.
        int arg0 = data.readInt();
        String arg1 = data.readString();
        this.onThemeApplied(arg0, arg1);
        reply.writeNoException();
        return true;
      }

      case TRANSACTION_onThemeFailed: {
        data.enforceInterface(DESCRIPTOR);
        int arg0 = data.readInt();
        String arg1 = data.readString();
        this.onThemeFailed(arg0, arg1);
        reply.writeNoException();
        return true;
      }
    }
    // Unknown codes fall through to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }

}
