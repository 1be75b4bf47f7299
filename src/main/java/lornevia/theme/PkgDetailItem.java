/*
 * Per-package settings inside one sid's config; the field values are the defaults used when the
 * JSON or a lookup supplies none.
 */
package lornevia.theme;

public class PkgDetailItem {
    boolean launcher = false;
    int showTimes = 3;
    String pkg = "";
    int sdkApi = -1;

    @Override
    public String toString() {
        return "PkgDetailItem{" +
                "launcher=" + launcher +
                "\nshowTimes=" + showTimes +
                "\npkg='" + pkg +
                "\nsdkApi=" + sdkApi +
                '}';
    }
}
