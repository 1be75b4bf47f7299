package lornevia.theme;

/**
 * The user's organic type as the grid code reads it, from the flag the ad limits keep.
 */
public class AppContextHolder {
    public static OrganicType getOrganicType() {
        return AdsLimitPrefs.isOrganicUser(GridAdScheduler.getContext()) ? OrganicType.ORGANIC : OrganicType.ORGANIC_NONE;
    }
}
