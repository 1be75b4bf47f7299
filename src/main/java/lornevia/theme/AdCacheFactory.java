/*
 * Builds per-network ad cache managers for one slot id from a caller-supplied priority list of
 * network names. createCacheManagers first passes the list through filterNetworks, which drops
 * names outside NETWORK_NAMES and a few that the current device or configuration excludes. For
 * each remaining name it asks calcCacheSize for a cache size, reads a weight for the sid from
 * AdSdkConfig, stores a manager in the caller's map under that name, and adds the weight to a
 * running total. calcCacheSize gives the first sizable network the surplus of the requested size
 * and each other network one slot. The filtered list and the weight total come back together in a
 * CacheResult.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdCacheFactory {
    private static final String TAG = AdCacheFactory.class.getSimpleName();

    /**
     * filterNetworks uses this as its whitelist with case-sensitive List.contains, so a name
     * absent here is dropped before any manager is built. Position in this array has no effect on
     * priority; only the caller's order does.
     */
    public static final String[] NETWORK_NAMES = {"facebook1", "mopubb", "mopub", "facebook", "download",
            "inmobi", "admob1", "admob", "online", "buzz", "dlh", "taboola", "admobb", "cmbrand"
            , "adx", "admobis", "fbis", "avoc", "durtb", "ogury", "tbw", "i2wb", "appnextsdk"};
    private static final String[] DOWNLOAD_NETWORKS = {"download"};


    /**
     * Builds a new HashSet of eight names on each call, so a caller may change the returned set
     * without affecting later calls.
     */
    public static Set<String> getPreferredNetworks() {
        Set<String> set = new HashSet<String>();
        set.add("taboola");
        set.add("mopubb");
        set.add("durtb");
        set.add("admobb");
        set.add("tbw");
        set.add("admobis");
        set.add("fbis");
        set.add("ogury");
        return set;
    }

    /**
     * Creates a cache manager for every supported network in the list and sums their weights.
     */
    public static CacheResult createCacheManagers(Context context,
                                                  int sid, int cacheSize, String[] networks,
                                                  ConcurrentHashMap<String, AdProvider<NativeAdData>> cacheManagers) {
        // Missing input or an empty list yields null rather than an empty result, so callers must
        // check for null. Managers are added with put, so an existing entry under the same key is
        // replaced and entries under other keys are left in place.
        if (context == null || networks == null || networks.length == 0 || cacheManagers == null) {
            return null;
        }

        // Kept as a long so that summing many int weights cannot overflow. It ends as the sum of
        // the weights of only those managers actually created.
        long totalWeight = 0;

        DxLogger.logDebug(TAG, "cacheSize==" + cacheSize);
        // From here on, networks is the filtered list, and each calcCacheSize call below reads it.
        // Priority therefore follows the order of this filtered list, not the order of these
        // blocks. If no name survives filtering, no block runs and the result carries a
        // zero-length array with total weight 0.
        networks = filterNetworks(networks, context);
        if (networks == null) return null;
        // Most blocks follow the same steps: test membership, size the cache from the filtered
        // list, read this sid's weight, put the manager under the network name, and add its
        // weight. Block order only decides the order of map insertions and log lines.
        if (AdCacheFactory.containsNetwork("facebook", networks)) {
            DxLogger.logDebug(TAG, "create FacebookCacheManager, SID = " + sid);
            int fbCacheSize = calcCacheSize(networks, cacheSize, "facebook");
            DxLogger.logDebug(TAG, "fbCacheSize==" + fbCacheSize);
            int fbWT = AdSdkConfig.getInstance(context).getFacebookWeight(sid);
            DxLogger.logDebug(TAG, "FacebookCacheManager, fbWT = " + fbWT);
            cacheManagers.put("facebook", new FacebookCacheManager(context, sid, fbWT, fbCacheSize));
            totalWeight += fbWT;
        }
        if (AdCacheFactory.containsNetwork("facebook1", networks)) {
            DxLogger.logDebug(TAG, "create FacebookOneCacheManager, SID = " + sid);
            int fb1CacheSize = calcCacheSize(networks, cacheSize, "facebook1");
            DxLogger.logDebug(TAG, "fb1CacheSize==" + fb1CacheSize);
            int fbWT1 = AdSdkConfig.getInstance(context).getFacebookOneWeight(sid);
            cacheManagers.put("facebook1", new FacebookOneCacheManager(context, sid, fbWT1, fb1CacheSize));
            totalWeight += fbWT1;
        }

        if (AdCacheFactory.containsNetwork("mopub", networks)) {
            DxLogger.logDebug(TAG, "create MoPubCacheManager");
            int mpCacheSize = calcCacheSize(networks, cacheSize, "mopub");
            DxLogger.logDebug(TAG, "mpCacheSize==" + mpCacheSize);
            int mpWT = AdSdkConfig.getInstance(context).getMopubWeight(sid);
            DxLogger.logDebug(TAG, "MoPubCacheManager, mpWT = " + mpWT);
            cacheManagers.put("mopub", new MopubAdSource(context, sid, mpWT, mpCacheSize));
            totalWeight += mpWT;
        }

        if (AdCacheFactory.containsNetwork("admob", networks)) {
            DxLogger.logDebug(TAG, "create AdmobCacheManager, SID = " + sid);

            int amCacheSize = calcCacheSize(networks, cacheSize, "admob");
            DxLogger.logDebug(TAG, "amCacheSize==" + amCacheSize);
            int amWT = AdSdkConfig.getInstance(context).getAdmobWeight(sid);
            DxLogger.logDebug(TAG, "AdmobCacheManager, amWT = " + amWT);
            cacheManagers.put("admob", new AdmobLegacyCacheManager(context, sid, amWT, amCacheSize));
            totalWeight += amWT;
        }

        if (AdCacheFactory.containsNetwork("admob1", networks)) {
            DxLogger.logDebug(TAG, "create Admob1CacheManager, SID = " + sid);

            int am1CacheSize = calcCacheSize(networks, cacheSize, "admob1");
            DxLogger.logDebug(TAG, "am1CacheSize==" + am1CacheSize);
            int am1WT = AdSdkConfig.getInstance(context).getAdmob1Weight(sid);
            DxLogger.logDebug(TAG, "Admob1CacheManager, am1WT = " + am1WT);
            cacheManagers.put("admob1", new AdmobCacheManager(context, sid, am1WT, am1CacheSize));
            totalWeight += am1WT;
        }

        if (AdCacheFactory.containsNetwork("inmobi", networks)) {
            DxLogger.logDebug(TAG, "create InmobiCacheManager, SID = " + sid);

            int imCacheSize = calcCacheSize(networks, cacheSize, "inmobi");
            DxLogger.logDebug(TAG, "imCacheSize==" + imCacheSize);
            int imWT = AdSdkConfig.getInstance(context).getInmobiWeight(sid);
            DxLogger.logDebug(TAG, "InmobiCacheManager, imWT = " + imWT);
            cacheManagers.put("inmobi", new InmobiCacheManager(context, sid, imWT, imCacheSize));
            totalWeight += imWT;
        }

        //download 网络不限缓存个数
        if (AdCacheFactory.containsNetwork("download", networks)) {
            DxLogger.logDebug(TAG, "create DownloadCacheManager, SID = " + sid);
            int dlWT = AdSdkConfig.getInstance(context).getDownloadWeight(sid);
            DxLogger.logDebug(TAG, "DownloadCacheManager, dlWT = " + dlWT);
            totalWeight += dlWT;
            cacheManagers.put("download", new DownloadCacheManager(context, sid, dlWT));
        }

        if (AdCacheFactory.containsNetwork("online", networks)) {
            DxLogger.logDebug(TAG, "create onlineCacheManager, SID = " + sid);
            int olCacheSize = calcCacheSize(networks, cacheSize, "online");
            DxLogger.logDebug(TAG, "olCacheSize==" + olCacheSize);
            int olWT = AdSdkConfig.getInstance(context).getOnlineWeight(sid);
            DxLogger.logDebug(TAG, "onlineCacheManager, olWT = " + olWT);
            totalWeight += olWT;
            cacheManagers.put("online", new OnlineCacheManager(context, sid, olWT, olCacheSize));
        } else {
            DxLogger.logDebug(TAG, "has no online");
        }

        // Like download, the dlh and buzz managers get no cache size. calcCacheSize also removes
        // these three names before dividing slots, so none of them can take the first network's
        // larger share.
        if (AdCacheFactory.containsNetwork("dlh", networks)) {
            DxLogger.logDebug(TAG, "create DLHCacheManager");
            int dlWT = AdSdkConfig.getInstance(context).getDlhWeight(sid);
            DxLogger.logDebug(TAG, "DLHCacheManager, dlWT = " + dlWT);
            totalWeight += dlWT;
            cacheManagers.put("dlh", new DlhCacheManager(context, sid, dlWT));
        }

        if (AdCacheFactory.containsNetwork("buzz", networks)) {
            DxLogger.logDebug(TAG, "create BZCacheManager");
            int buzzWT = AdSdkConfig.getInstance(context).getBuzzWeight(sid);
            DxLogger.logDebug(TAG, "BZCacheManager, buzzWT = " + buzzWT);
            totalWeight += buzzWT;
            cacheManagers.put("buzz", new BuzzAdManager(context, sid, buzzWT));
        }
        if (AdCacheFactory.containsNetwork("taboola", networks)) {
            DxLogger.logDebug(TAG, "create TaboolaCacheManager, SID = " + sid);

            int taboolaCacheSize = calcCacheSize(networks, cacheSize, "taboola");
            DxLogger.logDebug(TAG, "Taboola CacheSize==" + taboolaCacheSize);
            int tbWT = AdSdkConfig.getInstance(context).getTaboolaWeight(sid);
            DxLogger.logDebug(TAG, "TaboolaCacheManager, tbWT = " + tbWT);
            cacheManagers.put("taboola", new TaboolaCacheManager(context, sid, tbWT, taboolaCacheSize));
            totalWeight += tbWT;
        }

        if (AdCacheFactory.containsNetwork("tbw", networks)) {
            DxLogger.logDebug(TAG, "create TaboolaWebViewCacheManager, SID = " + sid);

            int tbwCacheSize = calcCacheSize(networks, cacheSize, "tbw");
            DxLogger.logDebug(TAG, "TaboolaWebView CacheSize==" + tbwCacheSize);
            int tbwWT = AdSdkConfig.getInstance(context).getTbwWeight(sid);
            cacheManagers.put("tbw", new TaboolaWebViewCacheManager(context, sid, tbwWT, tbwCacheSize));
            totalWeight += tbwWT;
        }

        if (AdCacheFactory.containsNetwork("mopubb", networks)) {
            DxLogger.logDebug(TAG, "create MopubBannerCacheManager, SID = " + sid);
            int mpbWT = AdSdkConfig.getInstance(context).getMopubBannerWeight(sid);
            DxLogger.logDebug(TAG, "MopubBannerCacheManager, mpbWT = " + mpbWT);

            int mpbCacheSize = calcCacheSize(networks, cacheSize, "mopubb");
            DxLogger.logDebug(TAG, "MopubBanner CacheSize==" + mpbCacheSize);
            totalWeight += mpbWT;
            cacheManagers.put("mopubb", new MopubBannerCache(context, sid, mpbWT, mpbCacheSize));
        }

        // Besides being listed, i2wb needs the named class to load by reflection. When it does not
        // load, no manager is made and no weight is added, yet i2wb stays in the returned networks
        // list.
        if (AdCacheFactory.containsNetwork("i2wb", networks) && isClassAvailable("com.torrobex.sdk.I2WAPI")) {
            DxLogger.logDebug(TAG, "create TorrobexBannerCacheManager, SID = " + sid);
            int mpbWT = AdSdkConfig.getInstance(context).getI2wbWeight(sid);
            DxLogger.logDebug(TAG, "TorrobexBannerCacheManager, mpbWT = " + mpbWT);

            int mpbCacheSize = calcCacheSize(networks, cacheSize, "i2wb");
            DxLogger.logDebug(TAG, "I2WBanner CacheSize==" + mpbCacheSize);
            totalWeight += mpbWT;
            cacheManagers.put("i2wb", new BannerCache(context, sid, mpbWT, mpbCacheSize));
        }


        if (AdCacheFactory.containsNetwork("durtb", networks)) {
            DxLogger.logDebug(TAG, "create DuRTBCacheManager, SID = " + sid);
            int duRTBWT = AdSdkConfig.getInstance(context).getDuRtbWeight(sid);
            DxLogger.logDebug(TAG, "DuRTBCacheManager, duRTBWT = " + duRTBWT);

            int duRtbCacheSize = calcCacheSize(networks, cacheSize, "durtb");
            DxLogger.logDebug(TAG, "DuRTB CacheSize==" + duRtbCacheSize);
            totalWeight += duRTBWT;
            cacheManagers.put("durtb", new DuRtbCacheManager(context, sid, duRTBWT, duRtbCacheSize));
        }

        if (AdCacheFactory.containsNetwork("admobb", networks)) {
            DxLogger.logDebug(TAG, "create AdmobBannerCacheManager, SID = " + sid);
            int admobbCacheSize = calcCacheSize(networks, cacheSize, "admobb");
            DxLogger.logDebug(TAG, "AdmobBanner CacheSize==" + admobbCacheSize);
            int admobbWT = AdSdkConfig.getInstance(context).getAdmobBannerWeight(context, sid);
            totalWeight += admobbWT;
            cacheManagers.put("admobb", new AdmobBannerCache(context, sid, admobbWT, admobbCacheSize));
        }

        if (AdCacheFactory.containsNetwork("cmbrand", networks)) {
            DxLogger.logDebug(TAG, "create CMBrandCacheManager, SID = " + sid);
            int cmbCacheSize = calcCacheSize(networks, cacheSize, "cmbrand");
            DxLogger.logDebug(TAG, "cmbCacheSize==" + cmbCacheSize);
            int cmbWT = AdSdkConfig.getInstance(context).getCmBrandWeight(sid);
            DxLogger.logDebug(TAG, "cmbWT = " + cmbWT);
            cacheManagers.put("cmbrand", new CmBrandCacheManager(context, sid, cmbWT, cmbCacheSize));
            totalWeight += cmbWT;
        }

        if (containsNetwork("adx", networks)) {
            DxLogger.logDebug(TAG, "create AdxCacheManager, SID = " + sid);
            int adxCacheSize = calcCacheSize(networks, cacheSize, "adx");
            DxLogger.logDebug(TAG, "adxCacheSize==" + adxCacheSize);
            int adxWT = AdSdkConfig.getInstance(context).getAdxWeight(sid);
            cacheManagers.put("adx", new AdxCacheManager(context, sid, adxWT, adxCacheSize));
            totalWeight += adxWT;
        }


        // The admobis, ogury and fbis managers take no cache size, so calcCacheSize is not called
        // for them. Their names still count among the networks it divides slots across, since it
        // removes only download, dlh and buzz.
        if (containsNetwork("admobis", networks)) {
            DxLogger.logDebug(TAG, "create AdmobISCacheManager, SID = " + sid);

            int admobisWT = AdSdkConfig.getInstance(context).getAdmobIsWeight(sid);
            totalWeight += admobisWT;
            cacheManagers.put("admobis", new AdmobInterstitialCache(context,
                    sid, admobisWT));
        }

        // Ogury is built only when AdConfigManager holds a non-empty key. Otherwise it is skipped
        // in the same way as i2wb, while still appearing in the returned list.
        if (containsNetwork("ogury", networks) &&
                !TextUtils.isEmpty(AdConfigManager.getInstance(context).getOguryKey())) {
            DxLogger.logDebug(TAG, "create OguryCacheManager, SID = " + sid);

            int oguryWT = AdSdkConfig.getInstance(context).getOguryWeight(sid);
            totalWeight += oguryWT;
            cacheManagers.put("ogury", new OguryInterstitialCache(context, sid, oguryWT));
        }

        if (containsNetwork("fbis", networks)) {
            DxLogger.logDebug(TAG, "create FacebookInterstitialCacheManager, SID = " + sid);

            int fbISWT = AdSdkConfig.getInstance(context).getFbIsWeight(sid);
            totalWeight += fbISWT;
            cacheManagers.put("fbis", new FbInterstitialCache(
                    context, sid, fbISWT));
        }

        if (containsNetwork("avoc", networks)) {
            DxLogger.logDebug(TAG, "create AvocarrotCacheManager, SID = " + sid);

            int avocCacheSize = calcCacheSize(networks, cacheSize, "avoc");
            DxLogger.logDebug(TAG, "Avocarrot CacheSize==" + avocCacheSize);
            // This weight is read through a static AdSdkConfig method taking the context, not
            // through getInstance as the others are.
            int avocWT = AdSdkConfig.getAvocWeight(context, sid);
            totalWeight += avocWT;
            cacheManagers.put("avoc", new AvocAdPool(context, sid, avocWT, avocCacheSize));
        }

        if (containsNetwork("appnextsdk", networks)) {
            DxLogger.logDebug(TAG, "create AppNextManager, SID = " + sid);

            int appNetCacheSize = calcCacheSize(networks, cacheSize, "appnextsdk");
            DxLogger.logDebug(TAG, "appNet CacheSize==" + appNetCacheSize);
            int appWT = AdSdkConfig.getInstance(context).getAppnextWeight(sid);
            totalWeight += appWT;
            cacheManagers.put("appnextsdk", new AppnextCacheManager(context, sid, appWT, appNetCacheSize));
        }


        // Returns the filtered array, not the caller's original, so callers see the same order the
        // cache sizes were computed from.
        return new CacheResult(networks, totalWeight);
    }

    /**
     * Class.forName loads and initializes the named class. Any Exception, such as
     * ClassNotFoundException, gives false after its stack trace is printed.
     */
    private static boolean isClassAvailable(String className) {
        boolean available;
        try {
            Class.forName(className);
            available = true;
        } catch (Exception e) {
            available = false;
            e.printStackTrace();
        }
        return available;
    }

    /**
     * Linear scan with case-sensitive equals, called on the argument. A null element in the array
     * therefore just fails to match, and a name listed twice still gives true.
     */
    private static boolean containsNetwork(String network, String[] networks) {
        if (networks == null || networks.length == 0 || network == null) {
            return false;
        }

        boolean contains = false;
        for (int i = 0; i < networks.length; i++) {
            if (network.equals(networks[i])) {
                contains = true;
                break;
            }
        }

        return contains;
    }


    /**
     * Keeps the caller's order and any duplicates, dropping names not in NETWORK_NAMES. It returns
     * null only for missing input; when no name survives it returns a zero-length array.
     */
    private static String[] filterNetworks(String[] networks, Context context) {
        if (networks == null || networks.length == 0 || context == null) {
            return null;
        }

        String[] filteredNetworks = null;
        List list = new ArrayList();
        List allowedNetworks = Arrays.asList(NETWORK_NAMES);
        for (int i = 0; i < networks.length; i++) {
            if (allowedNetworks.contains(networks[i])) {
                DxLogger.logDebug(TAG, "priority : " + networks[i]);
                // admob and admob1 are dropped when the platform API level is exactly 10, and buzz
                // is dropped when BuzzAdManager reports no app id for this context. A dropped name
                // is then neither sized nor given a manager later.
                if (("admob".equals(networks[i]) && Build.VERSION.SDK_INT == 10) ||
                        ("admob1".equals(networks[i]) && Build.VERSION.SDK_INT == 10)
                        || ("buzz".equals(networks[i]) && TextUtils.isEmpty(BuzzAdManager.getSearchBuzzAppId(context)))) {
                    continue;
                }
                list.add(networks[i]);
            }
        }

        // The raw List holds Objects, so each element is cast back to String while copying into
        // the array.
        filteredNetworks = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            filteredNetworks[i] = (String) list.get(i);
        }

        return filteredNetworks;
    }

    /**
     * @param networks  已经过滤后的有优先级别的网络列表
     */
    public static int calcCacheSize(String[] networks, int cacheSize, String network) {
        // Missing input gives 0, distinct from the minimum of 1 returned in every other case.
        if (networks == null || networks.length == 0 || network == null) {
            return 0;
        }

        // This is the share for any network that is not first after removals. Every network gets
        // it when the request does not exceed the number of sized networks.
        int calcSize = 1;

        // The request is raised to at least 1. It is capped at 5 only when it also exceeds
        // networks.length - 1: with 3 names a request of 8 becomes 5, while with 8 names a request
        // of 7 stays 7.
        if (cacheSize < 1) cacheSize = 1;
        if (cacheSize > networks.length - 1) {
            if (cacheSize > 5) cacheSize = 5;
        }

        // Works on a copy, so the caller's array is untouched. remove(Object) drops only the first
        // occurrence of each of download, dlh and buzz.
        List ncwCacheList = new ArrayList(Arrays.asList(networks));

        if (ncwCacheList.contains("download")) {// download network 不限制缓存个数
            ncwCacheList.remove("download");
        }
        if (ncwCacheList.contains("dlh")) {
            ncwCacheList.remove("dlh");
        }
        if (ncwCacheList.contains("buzz")) {
            ncwCacheList.remove("buzz");
        }

        // Example with filtered {download, facebook, admob} and a request of 4. The list becomes
        // {facebook, admob}, so facebook gets 4 - 1 = 3 and admob gets 1, totalling 4. With a
        // request of 2, both get 1. If only unsized names were listed, the list is empty and each
        // gets 1.
        if (cacheSize > ncwCacheList.size() && ncwCacheList.size() > 0) {// 按优先级别分配缓存大小
            if (((String) ncwCacheList.get(0)).equals(network)) {//只给优先级第一的广告源最大缓存数
                calcSize = cacheSize - (ncwCacheList.size() - 1);
            }

        }

        return calcSize;
    }

}
