/*
 * Base for placement controllers: fill, load and destroy do nothing, and loading is refused until
 * a subclass overrides isLoadAllowed.
 */
package lornevia.theme;

/**
 * 所有的业务层广告包装模块
 */
public class AdController {
    private static final String TAG = "AdController";

    public void fill() {
    }

    public void load() {
    }

    public void destroy() {
    }

    protected boolean isLoadAllowed() {
        return false;
    }

    public boolean isAdSwitchOn() {
        // “占坑包”的版本为1.0.2，此时的广告开关一律拨向“关”，别的版本仍然保持原有逻辑
        if ("0.0.1".equals("1.0.2")) {
            Logger.debugTagged(TAG, "占坑包，广告开关为关");
            return false;
        } else {
            Logger.debugTagged(TAG, "非占坑包，广告走原有逻辑");
            return true;
        }
    }


}
