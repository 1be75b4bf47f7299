package lornevia.theme;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.zzec;

/**
 * Creates ad managers in the Google Play services app.
 */
public interface RemoteAdManagerCreator extends IInterface {
    IBinder newAdManager(WrappedObject context, zzec adSize, String adUnitId, RemoteAdapterCreator adapterCreator,
            int clientVersion, int requestType) throws RemoteException;
}
