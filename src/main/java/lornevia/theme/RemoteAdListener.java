package lornevia.theme;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives, over a binder, the lifecycle of a remote ad: transactions 1 closed, 2 failed to load
 * (with the error code), 3 left the application, 4 loaded, 5 opened.
 */
public abstract class RemoteAdListener extends Binder implements IInterface {
    static final String DESCRIPTOR = "com.google.android.gms.ads.internal.client.IAdListener";

    protected RemoteAdListener() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void onAdClosed();

    public abstract void onAdFailedToLoad(int error);

    public abstract void onAdLeftApplication();

    public abstract void onAdLoaded();

    public abstract void onAdOpened();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 5) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                onAdClosed();
                break;
            case 2:
                onAdFailedToLoad(data.readInt());
                break;
            case 3:
                onAdLeftApplication();
                break;
            case 4:
                onAdLoaded();
                break;
            default:
                onAdOpened();
                break;
        }
        reply.writeNoException();
        return true;
    }
}
