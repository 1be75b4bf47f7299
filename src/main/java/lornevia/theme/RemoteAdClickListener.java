package lornevia.theme;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives, over a binder, the clicks a remote ad reports (transaction 1).
 */
public abstract class RemoteAdClickListener extends Binder implements IInterface {
    static final String DESCRIPTOR = "com.google.android.gms.ads.internal.client.IAdClickListener";

    protected RemoteAdClickListener() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void onAdClicked();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            data.enforceInterface(DESCRIPTOR);
            onAdClicked();
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
