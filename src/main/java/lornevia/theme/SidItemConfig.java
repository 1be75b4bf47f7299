/*
 * One sid's grid settings as parsed by RemoteConfig.loadGridConfigs. The defaults below apply
 * directly only when GridConfigHelper builds a fresh instance for an unknown sid, because the
 * loader fills nupt, protectStamp and the four ad fields from GlobalConfig.
 */
package lornevia.theme;

import java.util.HashMap;

public class SidItemConfig {
    int sid = 0;
    int gridCount = -1;
    int showType = 1;
    int nupt = 6;
    long protectStamp = -1;
    int enterOrgAd = -1;
    int enterNotOrgAd = -1;
    int detailOrgAd = -1;
    int detailNotOrgAd = -1;
    boolean pSwitch = false;
    /**
     * Keyed by package name; GridConfigHelper uses PkgDetailItem defaults for names not in the
     * map.
     */
    HashMap<String, PkgDetailItem> pkgDetails = new HashMap<>();

    @Override
    public String toString() {
        return "SidItemConfig{" +
                "sid=" + sid +
                "\ngridCount=" + gridCount +
                "\nshowType=" + showType +
                "\nnupt=" + nupt +
                "\nprotectStamp=" + protectStamp +
                "\nenterOrgAd=" + enterOrgAd +
                "\nenterNotOrgAd=" + enterNotOrgAd +
                "\ndetailOrgAd=" + detailOrgAd +
                "\ndetailNotOrgAd=" + detailNotOrgAd +
                "\npSwitch=" + pSwitch +
                "\npkgDetails=" + pkgDetails +
                '}';
    }
}
