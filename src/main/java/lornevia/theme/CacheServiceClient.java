/*
 * Binds to the cache service through the RemoteServiceClient base, supplying the start action, the
 * interface descriptor and a binder-to-interface conversion. getCacheService returns the connected
 * service as an ICacheService.
 */
package lornevia.theme;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

@KeepAnnotation
public class CacheServiceClient
        extends RemoteServiceClient {
    CacheServiceClient(Context context, Looper looper, ServiceConnectionCallbacks connectionCallbacks, ServiceConnectionFailedListener connectionFailedListener) {
        // Passes a fixed int and a null final argument to the base client; the callbacks are
        // handed on unchanged.
        super(context, looper, 123, connectionCallbacks, connectionFailedListener, null);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return asCacheService(binder);
    }

    protected ICacheService asCacheService(IBinder binder) {
        return CacheServiceStub.asInterface(binder);
    }

    /**
     * Action used to locate and start the service.
     */
    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.ads.service.CACHE";
    }

    /**
     * Must equal the token CacheServiceProxy writes and CacheServiceStub enforces, or remote calls
     * are rejected.
     */
    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.ads.internal.cache.ICacheService";
    }

    /**
     * The cast holds because createServiceInterface produces an ICacheService via
     * CacheServiceStub.asInterface.
     */
    public ICacheService getCacheService() throws DeadObjectException {
        return (ICacheService) super.getService();
    }
}
