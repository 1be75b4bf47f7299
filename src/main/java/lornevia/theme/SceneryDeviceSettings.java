package lornevia.theme;

/**
 * Device settings of the scenery feature.
 */
public class SceneryDeviceSettings {
    /** Whether the home-on-top check is off (set in the scenery config for devices it fails on). */
    public static boolean isHomeCheckDisabled() {
        return SceneUtils.getConfig(SceneryContext.getContext()).optBoolean("home_check_disabled", false);
    }
}
