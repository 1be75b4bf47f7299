/*
 * Record of one placement's name plus the ad type and group type passed at construction; only the
 * name is exposed.
 */
package lornevia.theme;

public class Placement {
    private String name = null;
    private AdType adType = null;
    private GroupType groupType = null;

    public Placement(AdType adType, GroupType groupType, String name) {
        this.adType = adType;
        this.groupType = groupType;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
