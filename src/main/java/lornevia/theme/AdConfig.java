/*
 * Holds placement ids and the ad-configuration JSON, all computed once in a static initializer
 * when the class is first used. The ids are parsed from string resources, choosing the online or
 * offline set by DataPipeConfig.isProd. buildNativeConfig then reads those ids to assemble
 * configJson, with a native array of six placements and a native_fun array for tcppSid.
 */
package lornevia.theme;

import android.content.Context;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;

import lornevia.theme.goldenchristmas.R;

/**
 * 广告配置，所有的广告位都放于此
 */
public final class AdConfig {
    public static String configJson;
    /**
     * Read once at class load, so a later change to isProd does not switch the id set.
     */
    private static boolean useOnlineSids = DataPipeConfig.isProd;
    public static int splashSid;
    public static int applyThemeSid ;
    public static int themeItemSid ;
    public static int outerSid ;
    public static int tcppSid ;
    // 安装页面插屏广告
    public static int installFragmentSid;
    public static int installResumeSid;

    static {
        // Loading this class requires ThemeApplication.getInstance() to return a live application.
        Context context = ThemeApplication.getInstance().getApplicationContext();
        if (useOnlineSids) {
            splashSid = parseSid(context, R.string.SPLASH_SID);
            applyThemeSid = parseSid(context, R.string.APPLY_THEME_SID);
            themeItemSid = parseSid(context, R.string.THEME_ITEM_SID);
            outerSid = parseSid(context, R.string.OUTER_SID);
            tcppSid = parseSid(context, R.string.TCPP_SID);
            installFragmentSid = parseSid(context, R.string.SID_INSTALL_FRAGMENT_ONLINE);
            installResumeSid = parseSid(context, R.string.SID_INSTALL_RESUME_ONLINE);
        } else {
            splashSid = parseSid(context, R.string.SPLASH_OFFLINE_SID);
            applyThemeSid = parseSid(context, R.string.APPLY_THEME_OFFLINE_SID);
            themeItemSid = parseSid(context, R.string.THEME_ITEM_OFFLINE_SID);
            outerSid = parseSid(context, R.string.OUTER_OFFLINE_SID);
            tcppSid = parseSid(context, R.string.TCPP_SID_OFFLINE);
            installFragmentSid = parseSid(context, R.string.SID_INSTALL_FRAGMENT_OFFLINE);
            installResumeSid = parseSid(context, R.string.SID_INSTALL_RESUME_OFFLINE);
        }
        // Must run after every id is assigned, since the JSON embeds them.
        buildNativeConfig(context);
    }

    private static int parseSid(Context context, int resId) {
        // A resource that is not a plain decimal integer throws NumberFormatException, which fails
        // the whole class initialization.
        return Integer.parseInt(context.getString(resId));
    }

    private static void buildNativeConfig(Context context) {
        AdJsonObject root = new AdJsonObject();
        AdJsonArray nativeConfig = new AdJsonArray();

        // 主题条目原生广告，配置顺序为admob-->download
        AdJsonObject nativeJson = new AdJsonObject();
        AdJsonArray mpids = new AdJsonArray();
        mpids.add(context.getString(R.string.THEME_ITEM_MOPUB));
        nativeJson.put("pid", themeItemSid);
        nativeJson.put("amid", context.getString(R.string.THEME_ITEM_ADMOB));
        nativeJson.put("mpids", mpids);
        nativeJson.put("defPri", "admob#download");

        // 开屏页广告
        AdJsonObject splashNativeAdJson = new AdJsonObject();
        AdJsonArray splashAmindsArray = new AdJsonArray();
        AdJsonArray splashFbindsArray = new AdJsonArray();
        splashAmindsArray.add(context.getString(R.string.SPLASH_ADMOBIS));
        splashFbindsArray.add(context.getString(R.string.SPLASH_FBIS));
        splashNativeAdJson.put("pid", splashSid);
        splashNativeAdJson.put("amisids", splashAmindsArray);
        splashNativeAdJson.put("fbisids", splashFbindsArray);
        // This and the following interstitial entries each hold single-element id arrays and set
        // defPri to admobis.
        splashNativeAdJson.put("defPri", "admobis");

        // 应用主题广告
        AdJsonObject themeAdNativeAdJson = new AdJsonObject();
        AdJsonArray themeadmobIsids = new AdJsonArray();
        AdJsonArray themeFbIsids = new AdJsonArray();
        themeadmobIsids.add(context.getString(R.string.APPLY_THEME_ADMOBIS));
        themeFbIsids.add(context.getString(R.string.APPLY_THEME_FBIS));
        themeAdNativeAdJson.put("pid", applyThemeSid);
        themeAdNativeAdJson.put("amisids", themeadmobIsids);
        themeAdNativeAdJson.put("fbisids", themeFbIsids);
        themeAdNativeAdJson.put("defPri", "admobis");

        AdJsonObject outer = new AdJsonObject();
        AdJsonArray admobIsids = new AdJsonArray();
        admobIsids.add(context.getString(R.string.OUTER_ADMOBIS));
        outer.put("pid", outerSid);
        outer.put("amisids", admobIsids);
        // The outer placement lists only amisids, with no fbisids array.
        outer.put("defPri", "admobis");

        // 安装页面插屏广告
        AdJsonObject installFragmentAd = new AdJsonObject();
        AdJsonArray admobIsIds = new AdJsonArray();
        AdJsonArray fbIsIds = new AdJsonArray();
        admobIsIds.add(context.getString(R.string.AD_ID_INSTALL_FRAGMENT_AMIS));
        fbIsIds.add(context.getString(R.string.AD_ID_INSTALL_FRAGMENT_FBIS));
        installFragmentAd.put("pid", installFragmentSid);
        installFragmentAd.put("amisids", admobIsIds);
        installFragmentAd.put("fbisids", fbIsIds);
        installFragmentAd.put("defPri", "admobis");

        AdJsonObject installResumeFullScreen = new AdJsonObject();
        AdJsonArray fbisidsArray = new AdJsonArray();
        AdJsonArray amlsidsArray = new AdJsonArray();
        fbisidsArray.add(context.getString(R.string.AD_ID_INSTALL_RESUME_FBIS));
        amlsidsArray.add(context.getString(R.string.AD_ID_INSTALL_RESUME_AMIS));
        installResumeFullScreen.put("pid", installResumeSid);
        installResumeFullScreen.put("amisids", amlsidsArray);
        installResumeFullScreen.put("fbisids", fbisidsArray);
        installResumeFullScreen.put("defPri", "admobis");

        // Entries go in this order, so the native array starts with the theme-item placement and
        // ends with the install-resume one.
        nativeConfig.add(nativeJson);
        nativeConfig.add(splashNativeAdJson);
        nativeConfig.add(themeAdNativeAdJson);
        nativeConfig.add(outer);
        nativeConfig.add(installFragmentAd);
        nativeConfig.add(installResumeFullScreen);

        root.put("native", nativeConfig);
        // Here pid is a quoted string, unlike the int pids above: with tcppSid 123 the text is
        // [{"pid":"123","defFun": "download_tp"}].
        root.put("native_fun", AdJsonObject.parse("[{\"pid\":\"" + tcppSid + "\",\"defFun\": \"download_tp\"}]"));
        // Because configJson is assigned inside the initializer, reading it triggers class loading
        // and so the whole setup above.
        configJson = root.toJsonString();
    }

}
