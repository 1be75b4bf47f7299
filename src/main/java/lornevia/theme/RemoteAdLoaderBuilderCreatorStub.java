package lornevia.theme;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Turns the binder of a remote AdLoader builder creator into its interface; a binder of another
 * process is called through transaction 1.
 */
public final class RemoteAdLoaderBuilderCreatorStub {
    static final String DESCRIPTOR = "com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator";

    public static RemoteAdLoaderBuilderCreator asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof RemoteAdLoaderBuilderCreator) {
            return (RemoteAdLoaderBuilderCreator) local;
        }
        return new RemoteAdLoaderBuilderCreator() {
            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public IBinder newAdLoaderBuilder(WrappedObject context, String adUnitId,
                    RemoteAdapterCreator adapterCreator, int clientVersion) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(context != null ? context.asBinder() : null);
                    data.writeString(adUnitId);
                    data.writeStrongBinder(adapterCreator != null ? adapterCreator.asBinder() : null);
                    data.writeInt(clientVersion);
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
