/*
 * Binder interface for the cache service, with a single fetch call that takes a cache request and
 * returns a cache entry, throwing RemoteException on transport failure.
 */
package lornevia.theme;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.zzdl;
import com.google.android.gms.internal.zzdo;

public abstract interface ICacheService
        extends IInterface {
    public abstract zzdl fetch(zzdo request)
            throws RemoteException;
}
