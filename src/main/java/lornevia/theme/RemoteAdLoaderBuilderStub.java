package lornevia.theme;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Turns the binder of a remote AdLoader builder into its interface.
 */
public final class RemoteAdLoaderBuilderStub {
    static final String DESCRIPTOR = "com.google.android.gms.ads.internal.client.IAdLoaderBuilder";

    public static RemoteAdLoaderBuilder asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof RemoteAdLoaderBuilder) {
            return (RemoteAdLoaderBuilder) local;
        }
        return new RemoteAdLoaderBuilder() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
