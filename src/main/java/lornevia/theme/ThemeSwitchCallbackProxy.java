package lornevia.theme;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of ThemeSwitchCallback, used when the callback lives in another process: writes the
 * interface token, the state and the package name, in the order ThemeSwitchCallbackStub reads them.
 */
class ThemeSwitchCallbackProxy implements ThemeSwitchCallback {

  private static final String DESCRIPTOR = "com.cyrilor.lornevia.theme.ThemeSwitchCallback";
  private static final int TRANSACTION_onThemeApplied = 1;
  private static final int TRANSACTION_onThemeFailed = 2;

  private final IBinder mRemote;

  ThemeSwitchCallbackProxy(IBinder remote) {
    mRemote = remote;
  }

  public IBinder asBinder() {
    return mRemote;
  }

  public void onThemeApplied(int state, String packageName) throws RemoteException {
    call(TRANSACTION_onThemeApplied, state, packageName);
  }

  public void onThemeFailed(int state, String packageName) throws RemoteException {
    call(TRANSACTION_onThemeFailed, state, packageName);
  }

  private void call(int code, int state, String packageName) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      _data.writeInt(state);
      _data.writeString(packageName);
      mRemote.transact(code, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }
}
