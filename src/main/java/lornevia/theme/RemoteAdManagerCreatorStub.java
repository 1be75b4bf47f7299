package lornevia.theme;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.zzec;

/**
 * Turns the binder of a remote ad manager creator into its interface; a binder of another process
 * is called through transaction 1.
 */
public final class RemoteAdManagerCreatorStub {
    static final String DESCRIPTOR = "com.google.android.gms.ads.internal.client.IAdManagerCreator";

    public static RemoteAdManagerCreator asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof RemoteAdManagerCreator) {
            return (RemoteAdManagerCreator) local;
        }
        return new RemoteAdManagerCreator() {
            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public IBinder newAdManager(WrappedObject context, zzec adSize, String adUnitId,
                    RemoteAdapterCreator adapterCreator, int clientVersion, int requestType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(context != null ? context.asBinder() : null);
                    if (adSize != null) {
                        data.writeInt(1);
                        adSize.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(adUnitId);
                    data.writeStrongBinder(adapterCreator != null ? adapterCreator.asBinder() : null);
                    data.writeInt(clientVersion);
                    data.writeInt(requestType);
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        };
    }
}
