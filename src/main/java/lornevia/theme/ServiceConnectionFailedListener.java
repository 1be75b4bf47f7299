package lornevia.theme;

import com.google.android.gms.common.ConnectionResult;

/**
 * Told when a client could not connect to its remote service.
 */
public interface ServiceConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}
