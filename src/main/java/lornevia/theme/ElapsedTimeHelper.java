/*
 * Returns milliseconds since the stored install time, or -1 when that stored time is zero or
 * negative.
 */
package lornevia.theme;

public class ElapsedTimeHelper {
  public static long elapsedSinceStart() {
    if (GridPrefs.getInstallTime(GridAdScheduler.getContext()) > 0) {
      return System.currentTimeMillis() - GridPrefs.getInstallTime(GridAdScheduler.getContext());
    } else {
      return -1;
    }
  }
}
