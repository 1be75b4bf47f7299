/*
 * Keeps the API 11 getLargeMemoryClass call in its own class so that callers can guard it with an
 * SDK check.
 */
package lornevia.theme;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class MemoryClassHelper {

  static int getLargeMemoryClass(ActivityManager activityManager) {
    return activityManager.getLargeMemoryClass();
  }
}
