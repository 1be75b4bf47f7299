/*
 * Stores ad display bookkeeping in one private SharedPreferences file: a switch per ad kind, show
 * counts, period start times, last show times, an organic-user flag and a first active time. Every
 * method opens the same file by name and touches one key. Setters write through an editor passed
 * to PrefsUtils.commit, and every stored time is System.currentTimeMillis() at the moment of the
 * call. Unset keys read as true for the switches and the organic flag, and as 0 for counts and
 * times, so a fresh install reads as fully enabled with no history. incrementIsShowCount chains
 * the "is" getters and setters into a counter that restarts after a day.
 */
package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsLimitPrefs {
    /**
     * Name of the single preference file that holds every key below; renaming it makes all stored
     * values unreachable.
     */
    private static final String PREF_NAME = "outer_ads_limit_config";

    /**
     * These strings are the keys persisted on the device, so changing one leaves its old value
     * behind and reads the default instead.
     */
    private static final String PREF_IS_BEGIN = "is_begin";
    private static final String PREF_IS_SHOW_COUNT = "is_show_count";
    private static final String PREF_FS_BEGIN = "fs_begin";
    private static final String PREF_FS_SHOW_COUNT = "fs_show_count";
    private static final String PREF_FS_SWITCH = "key_fs_switch";
    private static final String PREF_NO_BEGIN = "no_begin";
    private static final String PREF_NO_SHOW_COUNT = "no_show_count";
    private static final String PREF_NO_SWITCH = "key_no_switch";
    private static final String PREF_SP_BEGIN = "sp_begin";
    private static final String PREF_SP_SHOW_COUNT = "sp_show_count";
    private static final String PREF_SP_SWITCH = "key_sp_switch";
    private static final String PREF_FIRST_ACTIVE_TIME = "first_active_time";

    /**
     * Last-show keys hold the wall-clock milliseconds of the most recent update call, not a
     * duration.
     */
    private static final String PREF_FS_LAST_SHOW_TIME = "fs_show_time";
    private static final String PREF_FS_GRID_LAST_SHOW_TIME = "fs_grid_show_time";
    private static final String PREF_SP_GRID_LAST_SHOW_TIME = "sp_grid_show_time";
    private static final String PREF_NO_LAST_SHOW_TIME = "no_show_time";
    /**
     * Kept in the same file as the counters, so anything that clears that file also clears this
     * flag.
     */
    private static final String PREF_IS_ORGANIC_USER = "key_is_organic_user";
    private static final String PREF_FS_GRID_BEGIN = "fs_grid_begin";
    private static final String PREF_FS_GRID_SHOW_COUNT = "fs_grid_show_count";
    private static final String PREF_SP_GRID_BEGIN = "sp_grid_begin";
    private static final String PREF_SP_GRID_SHOW_COUNT = "sp_grid_show_count";

    /**
     * Reads true when the key is absent, and no method here writes this key, so the value is
     * whatever other code stored in the same file or stays true.
     */
    public static boolean isFullscreenSwitchOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_FS_SWITCH, true);
    }

    /**
     * Same rule as the other switches: absent key reads as true, and nothing in this class writes
     * it.
     */
    public static boolean isNoSwitchOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_NO_SWITCH, true);
    }

    public static boolean isSpSwitchOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_SP_SWITCH, true);
    }

    /**
     * Overwrites any earlier value; there is no separate "unknown" state once this has been
     * called.
     */
    public static void setOrganicUser(Context context, boolean organicUser) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_IS_ORGANIC_USER, organicUser);
        PrefsUtils.commit(editor);
    }

    public static boolean isOrganicUser(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so a user is counted as organic until setOrganicUser(context, false)
        // is stored.
        return pref.getBoolean(PREF_IS_ORGANIC_USER, true);
    }

    /**
     * Returns 0 when no show was recorded, so now minus this value comes out as the full epoch
     * offset and any elapsed-time test against it passes.
     */
    public static long getFsShowTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_FS_LAST_SHOW_TIME, 0L);
    }

    /**
     * Replaces the previous time with the current clock; the old value is not kept.
     */
    public static void updateFsShowTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_FS_LAST_SHOW_TIME, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    /**
     * Returns 0 until setFsShowCount has stored a value.
     */
    public static int getFsShowCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(PREF_FS_SHOW_COUNT, 0);
    }

    /**
     * Stores the value exactly as given, with no range check; the caller computes the new count,
     * for example reading 2 and writing 3.
     */
    public static void setFsShowCount(Context context, int showCount) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_FS_SHOW_COUNT, showCount);
        PrefsUtils.commit(editor);
    }

    /**
     * 0 means the period start was never reset.
     */
    public static long getFsBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_FS_BEGIN, 0L);
    }

    /**
     * Sets the period start to the current time; the count is left as it is and must be set
     * separately.
     */
    public static void resetFsBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_FS_BEGIN, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    /**
     * 0 when updateNoShowTime was never called.
     */
    public static long getNoShowTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_NO_LAST_SHOW_TIME, 0L);
    }

    public static void updateNoShowTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_NO_LAST_SHOW_TIME, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    public static int getNoShowCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(PREF_NO_SHOW_COUNT, 0);
    }

    /**
     * Stored as given; negative or reset values are not rejected.
     */
    public static void setNoShowCount(Context context, int showCount) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_NO_SHOW_COUNT, showCount);
        PrefsUtils.commit(editor);
    }

    public static long getNoBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_NO_BEGIN, 0L);
    }

    /**
     * Writes only the start time, not the matching count.
     */
    public static void resetNoBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_NO_BEGIN, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    /**
     * 0 until resetSpBegin runs.
     */
    public static long getSpBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_SP_BEGIN, 0L);
    }

    public static void resetSpBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_SP_BEGIN, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    public static int getSpShowCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(PREF_SP_SHOW_COUNT, 0);
    }

    /**
     * Stored unchanged; same contract as the other count setters.
     */
    public static void setSpShowCount(Context context, int showCount) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_SP_SHOW_COUNT, showCount);
        PrefsUtils.commit(editor);
    }

    /**
     * 0 means recordFirstActiveTime has never run.
     */
    public static long getFirstActiveTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_FIRST_ACTIVE_TIME, 0L);
    }

    /**
     * Writes unconditionally, so calling it again moves the stored time forward and replaces the
     * first value.
     */
    public static void recordFirstActiveTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_FIRST_ACTIVE_TIME, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    /**
     * The grid show time uses its own key, separate from the fs last-show time, so updating one
     * leaves the other unchanged.
     */
    public static void updateFsGridShowTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_FS_GRID_LAST_SHOW_TIME, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    public static long getFsGridShowTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_FS_GRID_LAST_SHOW_TIME, 0L);
    }

    /**
     * Resets only the grid period start; the fs period start has a separate key.
     */
    public static void resetFsGridBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_FS_GRID_BEGIN, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    public static long getFsGridBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_FS_GRID_BEGIN, 0L);
    }

    public static int getFsGridShowCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(PREF_FS_GRID_SHOW_COUNT, 0);
    }

    /**
     * Independent of the plain fs count; each has its own key.
     */
    public static void setFsGridShowCount(Context context, int showCount) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_FS_GRID_SHOW_COUNT, showCount);
        PrefsUtils.commit(editor);
    }

    public static long getSpGridShowTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_SP_GRID_LAST_SHOW_TIME, 0L);
    }

    /**
     * Separate key from the sp begin and count, so it tracks only the last grid show.
     */
    public static void updateSpGridShowTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_SP_GRID_LAST_SHOW_TIME, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    public static long getSpGridBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_SP_GRID_BEGIN, 0L);
    }

    /**
     * Writes the current time as the sp grid period start.
     */
    public static void resetSpGridBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_SP_GRID_BEGIN, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    public static int getSpGridShowCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(PREF_SP_GRID_SHOW_COUNT, 0);
    }

    public static void setSpGridShowCount(Context context, int showCount) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_SP_GRID_SHOW_COUNT, showCount);
        PrefsUtils.commit(editor);
    }

    /**
     * Returns 0 before the first reset, so the first incrementIsShowCount sees an elapsed time of
     * more than a day and starts a new period.
     */
    public static long getIsBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(PREF_IS_BEGIN, 0L);
    }

    public static void resetIsBegin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_IS_BEGIN, System.currentTimeMillis());
        PrefsUtils.commit(editor);
    }

    public static int getIsShowCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(PREF_IS_SHOW_COUNT, 0);
    }

    public static void setIsShowCount(Context context, int showCount) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_IS_SHOW_COUNT, showCount);
        PrefsUtils.commit(editor);
    }

    // Starts a new one-day counting window once the previous one is older than a day.
    public static void incrementIsShowCount(Context context) {
        // Read once, so the elapsed-time test below uses a single clock value.
        long now = System.currentTimeMillis();
        int show;
        long begin = getIsBegin(context);
        // 86400000 ms is 24 hours, and the test is strict. With begin at 0, the difference exceeds
        // it, so the count becomes 1. With begin one hour earlier, the difference is 3600000, so a
        // stored count of 4 becomes 5. Exactly 86400000 ms still counts toward the current period.
        if (now - begin > 86400000L) {
            show = 1;
            // resetIsBegin reads the clock again, so the stored start may be a few milliseconds
            // later than now.
            resetIsBegin(context);
        } else {
            // A missing count reads as 0, so the result here is at least 1.
            show = getIsShowCount(context) + 1;
        }
        // This commit is separate from the begin commit above, so the start time and the count are
        // two independent writes.
        setIsShowCount(context, show);
    }
}
