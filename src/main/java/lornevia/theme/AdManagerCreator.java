/*
 * Creates remote ad managers in the same way as the loader-builder creator. The superclass is
 * given an implementation class name, asRemoteCreator converts a binder into a typed creator, and
 * createAdManager calls that creator and wraps the binder it returns. The class is not final, so
 * subclasses may override the hooks.
 */
package lornevia.theme;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.internal.zzec;

@KeepAnnotation
public class AdManagerCreator
        extends RemoteObjectCreator {
    public AdManagerCreator() {
        super("com.google.android.gms.ads.AdManagerCreatorImpl");
    }

    protected RemoteAdManagerCreator asAdManager(IBinder binder) {
        return RemoteAdManagerCreatorStub.asInterface(binder);
    }

    @Override
    protected Object asRemoteCreator(IBinder binder) {
        return asAdManager(binder);
    }

    /**
     * On either failure type the error is logged and null is returned, so callers must handle a
     * missing manager.
     */
    public RemoteAdManager createAdManager(Context context, zzec adSizeInfo, String adUnitId, RemoteAdapterCreator versionInfo, int requestType) {
        RemoteAdManager adManager;
        try {
            WrappedObject wrappedContext = ObjectWrappers.wrap(context);
            adManager = RemoteAdManagerStub.asInterface(((RemoteAdManagerCreator) getRemoteCreator(context)).newAdManager(wrappedContext, adSizeInfo, adUnitId, versionInfo, 10084000, requestType));
        } catch (RemoteException | RemoteObjectCreatorException e) {
            ClientLogger.error("Could not create remote AdManager.", e);
            adManager = null;
        }

        return adManager;
    }
}
