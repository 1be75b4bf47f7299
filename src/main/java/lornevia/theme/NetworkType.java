/*
 * Network kinds whose toString gives display labels; THREE_G and FOUR_G print as "3G" and "4G", so
 * valueOf(toString()) does not map those two back.
 */
package lornevia.theme;

public enum NetworkType
{
    CELLULAR,
    THREE_G,
    FOUR_G,
    WIFI;

    @Override
    public String toString()
    {
        String type = "UNKOWN";

        switch (this) {
            case CELLULAR:
                type = "CELLULAR";
                break;
            case THREE_G:
                type = "3G";
                break;
            case FOUR_G:
                type = "4G";
                break;
            case WIFI:
                type = "WIFI";
                break;
        }

        return type;
    }
}
