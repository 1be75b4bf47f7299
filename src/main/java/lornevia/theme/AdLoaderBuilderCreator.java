/*
 * Obtains a remote AdLoader builder. The constructor gives the superclass an implementation class
 * name, and asRemoteCreator turns a binder into a typed creator interface. createAdLoaderBuilder
 * asks the object from getRemoteCreator(context) for a new builder and wraps the returned binder.
 */
package lornevia.theme;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

@KeepAnnotation
public final class AdLoaderBuilderCreator
        extends RemoteObjectCreator {
    public AdLoaderBuilderCreator() {
        super("com.google.android.gms.ads.AdLoaderBuilderCreatorImpl");
    }

    /**
     * Returns null rather than throwing when either the remote call or the creator lookup fails,
     * so every caller must null-check the result.
     */
    public RemoteAdLoaderBuilder createAdLoaderBuilder(Context context, String adUnitId, RemoteAdapterCreator versionInfo) {
        RemoteAdLoaderBuilder builder;
        try {
            WrappedObject wrappedContext = ObjectWrappers.wrap(context);
            // The cast relies on getRemoteCreator yielding the typed creator built by
            // asRemoteCreator below.
            builder = RemoteAdLoaderBuilderStub.asInterface(((RemoteAdLoaderBuilderCreator) getRemoteCreator(context)).newAdLoaderBuilder(wrappedContext, adUnitId, versionInfo, 10084000));
        } catch (RemoteException e) {
            ClientLogger.warn("Could not create remote builder for AdLoader.", e);
            builder = null;
        } catch (RemoteObjectCreatorException e) {
            ClientLogger.warn("Could not create remote builder for AdLoader.", e);
            builder = null;
        }

        return builder;
    }

    protected RemoteAdLoaderBuilderCreator asAdLoaderBuilder(IBinder binder) {
        return RemoteAdLoaderBuilderCreatorStub.asInterface(binder);
    }

    /**
     * Delegating to asAdLoaderBuilder makes the produced object a RemoteAdLoaderBuilderCreator,
     * the type createAdLoaderBuilder casts to.
     */
    @Override
    protected Object asRemoteCreator(IBinder binder) {
        return asAdLoaderBuilder(binder);
    }
}
