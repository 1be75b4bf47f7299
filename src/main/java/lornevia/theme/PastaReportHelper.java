/*
 * Forwards report events to StatsManager, dropping them when the context is null and logging the
 * key and data in debug builds.
 */
package lornevia.theme;

import android.content.Context;

import org.json.JSONObject;

public class PastaReportHelper {

  /**
   * Sets mode 0 on the tracker each time it is fetched, before any event is sent.
   */
  private static StatsManager getTracker(Context context) {
    StatsManager tracker = StatsManager.getInstance(context);
    tracker.setMode(0);
    return tracker;
  }

  public static void report(Context context, String key, JSONObject data) {
    if (context == null) {
      if (Logger.isDebug()) {
        Logger.log("reportTag", "BasePastaReportHelper context==null");
      }
      return;
    }
    getTracker(context).reportEvent(key, 0, data);

    if (Logger.isDebug()) {
      Logger.log("reportTag", "key = " + key + ", data = " + data.toString());
    }
  }

}
