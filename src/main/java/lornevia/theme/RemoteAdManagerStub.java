package lornevia.theme;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Turns the binder of a remote ad manager into its interface.
 */
public final class RemoteAdManagerStub {
    static final String DESCRIPTOR = "com.google.android.gms.ads.internal.client.IAdManager";

    public static RemoteAdManager asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof RemoteAdManager) {
            return (RemoteAdManager) local;
        }
        return new RemoteAdManager() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
