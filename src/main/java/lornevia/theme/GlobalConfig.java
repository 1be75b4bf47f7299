/*
 * Holds the app-wide grid defaults that RemoteConfig overwrites from the "globalconfig" JSON
 * object; GridConfigHelper falls back to these values when a sid has no entry of its own.
 */
package lornevia.theme;

public class GlobalConfig {
    /**
     * Hours; GridAdRequestManager multiplies it by 3600 * 1000 to get the minimum gap after a
     * successful pull.
     */
    int protectTime = 6;
    int proidHours = 6;
    boolean localDetail = true;
    boolean cardLocalDetail = false;
    int newUserProtectTime = 6;
    long protectTimestamp = -1;
    int enterOriginAd = 1;
    int enterOriginNoneAd = 1;
    int detailOriginAd = 1;
    int detailOriginNoneAd = 1;

    @Override
    public String toString() {
        return "\n物料拉取保护时间："+protectTime
                +"\n物料拉取间隔时间："+proidHours
                +"\n展示详情页开关："+localDetail
                +"\n卡片详情页开关："+cardLocalDetail
                +"\n新用户保护时间："+newUserProtectTime
                +"\n保护时间戳："+protectTimestamp
                +"\n通用org enter开关："+enterOriginAd
                +"\n通用非org enter开关："+enterOriginNoneAd
                +"\n通用org detail开关："+detailOriginAd
                +"\n通用非org detail开关"+detailOriginNoneAd;
    }
}
