/*
 * Server-side binder base for the cache service. asInterface hands back a same-process
 * implementation directly, or wraps a remote binder in CacheServiceProxy. onTransact decodes code
 * 1 into a call to the abstract fetch, writes the result, and answers descriptor queries.
 */
package lornevia.theme;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.zzdl;
import com.google.android.gms.internal.zzdo;

public abstract class CacheServiceStub
        extends Binder
        implements ICacheService {
    /**
     * A null binder yields null; callers must check before use.
     */
    public static ICacheService asInterface(IBinder binder) {
        ICacheService service;

        if (binder == null) {
            service = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.cache.ICacheService");
            // A local object registered under this descriptor is returned as is, so same-process
            // calls skip parceling.
            if ((localInterface != null) && ((localInterface instanceof ICacheService))) {
                service = (ICacheService) localInterface;
            } else {
                // Any other binder, including one from another process, goes through the proxy.
                service = new CacheServiceProxy(binder);
            }
        }

        return service;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean handled;
        switch (code) {
            default:
                handled = super.onTransact(code, data, reply, flags);
                break;
            // This is IBinder.INTERFACE_TRANSACTION; replying with the descriptor string lets
            // callers confirm which interface this binder implements.
            case 1598968902:
                reply.writeString("com.google.android.gms.ads.internal.cache.ICacheService");
                handled = true;
                break;
            case 1: {
                data.enforceInterface("com.google.android.gms.ads.internal.cache.ICacheService");
                // enforceInterface above rejects calls carrying the wrong token; a 0 flag makes
                // the request null.
                zzdl entry = fetch(data.readInt() != 0 ? (zzdo) zzdo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                if (entry != null) {
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, since the entry is being
                    // sent as a return value.
                    entry.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                handled = true;
                break;
            }
        }

        return handled;
    }
}
