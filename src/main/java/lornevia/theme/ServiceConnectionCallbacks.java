package lornevia.theme;

import android.os.Bundle;

/**
 * Told when a client's connection to its remote service is made or lost.
 */
public interface ServiceConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
