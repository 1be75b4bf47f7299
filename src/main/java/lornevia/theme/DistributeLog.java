/*
 * Writes info and error messages to the Android log under the single tag "DistributeStrategy".
 */
package lornevia.theme;

import android.util.Log;

class DistributeLog {
    static void logInfo(String message) {
        Log.i("DistributeStrategy", message);
    }

    static void logError(String message) {
        Log.e("DistributeStrategy", message);
    }
}
