package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state of the update guide: the config from the server (newest version, dialog and
 * notification switches, intervals and limits; AppsConfigStore writes it), the counts and times
 * of shown dialogs and notifications, and the pull times.
 */
public class UpdateGuidePrefs {
    private static UpdateGuidePrefs instance;
    private final SharedPreferences sp;

    private UpdateGuidePrefs(Context context) {
        sp = context.getSharedPreferences("update_guide_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized UpdateGuidePrefs init(Context context) {
        instance = new UpdateGuidePrefs(context.getApplicationContext());
        return instance;
    }

    public static UpdateGuidePrefs getInstance() {
        if (instance == null) {
            throw new RuntimeException("UpdateGuidePrefs not initialized");
        }
        return instance;
    }

    SharedPreferences.Editor edit() {
        return sp.edit();
    }

    public int getSavedVersionCode() {
        return sp.getInt("version_code", 0);
    }

    public String getSavedVersionName() {
        return sp.getString("version_name", "");
    }

    public boolean isDialogEnabled() {
        return sp.getBoolean("dialog_switch", false);
    }

    public long getDialogInterval() {
        return sp.getLong("dialog_interval", 86400000L);
    }

    public int getDialogMax() {
        return sp.getInt("dialog_max", 0);
    }

    public boolean isNotiEnabled() {
        return sp.getBoolean("noti_switch", false);
    }

    public long getNotiInterval() {
        return sp.getLong("noti_interval", 86400000L);
    }

    public int getNotiMax() {
        return sp.getInt("noti_max", 0);
    }

    public int getShowCount() {
        return sp.getInt("dialog_show_count", 0);
    }

    public void setShowCount(int count) {
        sp.edit().putInt("dialog_show_count", count).apply();
    }

    public long getLastDialogTime() {
        return sp.getLong("dialog_last_time", 0);
    }

    public void setLastDialogTime(long time) {
        sp.edit().putLong("dialog_last_time", time).apply();
    }

    public int getNotiCount() {
        return sp.getInt("noti_show_count", 0);
    }

    public void setNotiCount(int count) {
        sp.edit().putInt("noti_show_count", count).apply();
    }

    public long getLastNotiTime() {
        return sp.getLong("noti_last_time", 0);
    }

    public void setLastNotiTime(long time) {
        sp.edit().putLong("noti_last_time", time).apply();
    }

    public long getLastPullTime() {
        return sp.getLong("last_pull_time", 0);
    }

    public void setLastPullTime(long time) {
        sp.edit().putLong("last_pull_time", time).apply();
    }

    public long getConfUtime() {
        return sp.getLong("conf_utime", 0);
    }

    public void setConfUtime(long utime) {
        sp.edit().putLong("conf_utime", utime).apply();
    }

    public int getConfVersionCode() {
        return sp.getInt("conf_version_code", 0);
    }

    public void setConfVersionCode(int versionCode) {
        sp.edit().putInt("conf_version_code", versionCode).apply();
    }

    public long getPkgUtime() {
        return sp.getLong("pkg_utime", 0);
    }
}
