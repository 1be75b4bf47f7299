package lornevia.theme;

import android.os.IInterface;

/**
 * Creates the mediation adapters of a remote ad manager.
 */
public interface RemoteAdapterCreator extends IInterface {
}
