/*
 * Client-side proxy that sends ICacheService fetch calls across a binder. It writes the interface
 * token and an optional request into a parcel, transacts with code 1, rethrows any remote
 * exception, and reads an optional entry from the reply. The layout must mirror
 * CacheServiceStub.onTransact.
 */
package lornevia.theme;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.zzdl;
import com.google.android.gms.internal.zzdo;

class CacheServiceProxy
        implements ICacheService {
    private IBinder remote;

    CacheServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * Returns null when the reply's presence flag is 0; a remote exception is rethrown as a
     * RemoteException by readException.
     */
    @Override
    public zzdl fetch(zzdo request)
            throws RemoteException {
        Object entry;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.internal.cache.ICacheService");
            // A leading 1 or 0 marks whether a request follows, letting null cross the binder.
            if (request != null) {
                data.writeInt(1);
                request.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            // Code 1 must match the case in CacheServiceStub.onTransact.
            this.remote.transact(1, data, reply, 0);
            // Must come before any reply data is read, since the reply begins with the exception
            // status.
            reply.readException();
            // The entry flag mirrors the request flag written above.
            if (reply.readInt() != 0) {
                entry = zzdl.CREATOR.createFromParcel(reply);
            } else {
                entry = null;
            }

            return (zzdl) entry;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
