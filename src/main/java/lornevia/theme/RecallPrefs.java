/*
 * Reads and writes three recall values, a timestamp, a count and a clicked-notification flag, in
 * the private prefs_recall preferences file. Each call fetches the application context from the
 * ThemeApplication singleton, so that singleton must exist first. Nothing is cached here.
 */
package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;

public class RecallPrefs {

    /**
     * Returns 0 when no timestamp has been saved yet.
     */
    public static long getRecallTimeStamp() {
        ThemeApplication application = ThemeApplication.getInstance();
        Context context = application.getApplicationContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_recall", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("key_recall_time_stamp", 0);
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so a
     * following get already sees the new value.
     */
    public static void setRecallTimeStamp(long recallTimeStamp) {
        ThemeApplication application = ThemeApplication.getInstance();
        Context context = application.getApplicationContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_recall", Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("key_recall_time_stamp", recallTimeStamp).apply();
    }

    /**
     * Returns 0 before the first save.
     */
    public static int getRecallTimes() {
        ThemeApplication application = ThemeApplication.getInstance();
        Context context = application.getApplicationContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_recall", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("key_recall_times", 0);
    }

    /**
     * Overwrites the stored count, so a caller that increments must read it with getRecallTimes
     * first.
     */
    public static void setRecallTimes(int recallTimes) {
        ThemeApplication application = ThemeApplication.getInstance();
        Context context = application.getApplicationContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_recall", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("key_recall_times", recallTimes).apply();
    }

    /**
     * Stored under its own key in the same file as the timestamp and the count.
     */
    public static void setClickedNotification(boolean clickedNotification) {
        ThemeApplication application = ThemeApplication.getInstance();
        Context context = application.getApplicationContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_recall", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("key_clicked_notification", clickedNotification).apply();
    }

    /**
     * Defaults to false until setClickedNotification stores a value.
     */
    public static boolean isClickedNotification() {
        ThemeApplication application = ThemeApplication.getInstance();
        Context context = application.getApplicationContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_recall", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("key_clicked_notification", false);
    }

}
