package lornevia.theme;

/**
 * The user's organic type as the grid code reads it, from the flag the app stores.
 */
public class AppContextHolder {
    public static OrganicType getOrganicType() {
        return ThemePrefs.isOrganicUser(GridAdScheduler.getContext()) ? OrganicType.ORGANIC : OrganicType.ORGANIC_NONE;
    }
}
