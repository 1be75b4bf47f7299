package lornevia.theme;

import android.content.Context;

/**
 * Rules shared by all scenes.
 */
public class ShowRules {
    private static final ShowRules instance = new ShowRules();

    public static ShowRules getInstance() {
        return instance;
    }

    /** The common gap between two scenery dialogs, in milliseconds. */
    public long getShowGap(Context context) {
        return SceneUtils.getConfig(context).optLong("show_gap_hours", 0) * 3600000L;
    }
}
