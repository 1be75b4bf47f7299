package lornevia.theme;

import android.os.IInterface;

/**
 * An AdLoader builder living in the Google Play services app.
 */
public interface RemoteAdLoaderBuilder extends IInterface {
}
