/*
 * Client-side ThemeSwitch that forwards each call over the binder it wraps. Every method follows
 * the same steps: obtain request and reply parcels, write the DESCRIPTOR token and arguments, and
 * transact with the code shared with ThemeSwitchStub. It then rethrows any remote exception,
 * decodes the result and recycles both parcels.
 */
package lornevia.theme;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ThemeSwitchProxy implements ThemeSwitch {

  /**
   * Must equal the descriptor in ThemeSwitchStub, because the stub's enforceInterface rejects any
   * other token.
   */
  private static final String DESCRIPTOR = "com.cyrilor.lornevia.theme.ThemeSwitch";
    
  private IBinder mRemote;

  ThemeSwitchProxy(IBinder remote) {
    mRemote = remote;
  }

  public IBinder asBinder() {
    return mRemote;
  }

  public void applyTheme(String packageName) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      _data.writeString(packageName);
      // Flags 0 makes the call synchronous, so it blocks until the service replies.
      mRemote.transact(ThemeSwitchStub.TRANSACTION_applyTheme, _data, _reply, 0);
      // readException rethrows an exception the service wrote into the reply, before any result is
      // read.
      _reply.readException();
    } finally {
      // Recycling in finally returns both parcels to the pool, even when transact or readException
      // throws.
      _reply.recycle();
      _data.recycle();
    }
  }

  public void registerCallback(ThemeSwitchCallback callback) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      // A callback travels as its binder, and a null callback is sent as a null binder.
      _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
      mRemote.transact(ThemeSwitchStub.TRANSACTION_registerCallback, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  public void unregisterCallback(ThemeSwitchCallback callback) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
      mRemote.transact(ThemeSwitchStub.TRANSACTION_unregisterCallback, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public boolean isThemeInstalled(String packageName) throws RemoteException {
    boolean _result;
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      _data.writeString(packageName);
      mRemote.transact(ThemeSwitchStub.TRANSACTION_isThemeInstalled, _data, _reply, 0);
      _reply.readException();
      // Booleans come back as an int, with nonzero meaning true, matching the stub's 1 or 0.
      _result = 0 != _reply.readInt();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public boolean isSwitched() throws RemoteException {
    boolean _result;
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      mRemote.transact(ThemeSwitchStub.TRANSACTION_isSwitched, _data, _reply, 0);
      _reply.readException();
      _result = 0 != _reply.readInt();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public boolean isReady() throws RemoteException {
    boolean _result;
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      mRemote.transact(ThemeSwitchStub.TRANSACTION_isReady, _data, _reply, 0);
      _reply.readException();
      _result = 0 != _reply.readInt();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

}
