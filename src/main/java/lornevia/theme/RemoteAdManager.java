package lornevia.theme;

import android.os.IInterface;

/**
 * An ad manager living in the Google Play services app.
 */
public interface RemoteAdManager extends IInterface {
}
