package lornevia.theme;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Creates AdLoader builders in the Google Play services app.
 */
public interface RemoteAdLoaderBuilderCreator extends IInterface {
    IBinder newAdLoaderBuilder(WrappedObject context, String adUnitId, RemoteAdapterCreator adapterCreator,
            int clientVersion) throws RemoteException;
}
