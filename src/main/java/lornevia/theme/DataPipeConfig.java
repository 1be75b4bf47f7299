/*
 * Holds ad and reporting pipe identifiers as static fields, filled once when the class is first
 * used. Field initializers run in textual order before the static block, so isProd is set before
 * repeatFetchAdMessage and the block read it. The block then assigns every other field from online
 * or offline string resources and fixed numeric ids, depending on isProd. All reads go through
 * ThemeApplication.a(), so it must already return a usable context when the class is first
 * touched.
 */
package lornevia.theme;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;

import lornevia.theme.goldenchristmas.R;

public class DataPipeConfig {
    // online 环境
    public static boolean isProd = "prod".equals("prod");
    // online 补量
    public static String emergencyDataPipe;
    // online 全屏广告
    public static String fullscreenAdDataPipe;
    // online 闪屏广告
    public static String splashAdDataPipe;
    // online 主题广告
    public static String themeAdDataPipe;
    // online interstitial 插屏广告
    public static String interAdDataPipe;
    // 控制是否重复拉广告
    public static String repeatFetchAdMessage = isProd ? getString2(R.string.DATA_PIPE_REPEAT_FETCH_AD_ONLINE) : getString2(R.string.DATA_PIPE_REPEAT_FETCH_AD_OFFLINE);
    // online 主程序数据管道ID
    public static int primaryPipeId;
    // online 主题数据管道
    public static int themePipeId;
    // online 副页广告数据管道ID
    public static int secondaryPipeId;
    // crab 异常上报key
    public static String crabAppKey;
    // 安装渠道上报
    public static  String installPipe;
    // 安装渠道上报(resume时)
    public static  String installResumePipe;
    /**
     *  召回对话框
     */
    public static  String recallDialogPipe;

    /**
     * 召回通知栏
     */
    public static  String recallNotificationPipe;


    static {
        // Both branches assign the same set of fields, so code that reads them need not know which
        // environment was chosen. Only the resource ids and the numeric pipe ids differ.
        if (isProd) {
            // 补量管道 ONLINE
            emergencyDataPipe = ThemeApplication.a().getString(R.string.EMERGENCY_DATA_PIPE_ONLINE);
            fullscreenAdDataPipe = ThemeApplication.a().getString(R.string.FULLSCREEN_AD_DATA_PIPE_ONLINE);
            splashAdDataPipe = ThemeApplication.a().getString(R.string.SPLASH_AD_DATA_PIPE_ONLINE);
            themeAdDataPipe = ThemeApplication.a().getString(R.string.THEME_AD_DATA_PIPE_ONLINE);
            interAdDataPipe = ThemeApplication.a().getString(R.string.INTER_AD_DATA_PIPE_ONLINE);
            // 主页广告数据管道
            primaryPipeId = 156953;
            // 副页广告数据管道
            secondaryPipeId= 156954;
            // 异常上报 key
            crabAppKey =  ThemeApplication.a().getString(R.string.CRAB_APP_KEY_ONLINE);

            // These four go through getString2, which reads from the application context rather
            // than from the ThemeApplication.a() object itself. Either way, each string is
            // resolved once and kept for the life of the class.
            installPipe = getString2(R.string.DATA_PIPE_INSTALL_ONLINE);
            installResumePipe = getString2(R.string.DATA_PIPE_INSTALL_RESUME_ONLINE);
            recallDialogPipe = getString2(R.string.DATA_PIPE_RECALL_DIALOG_ONLINE);
            recallNotificationPipe = getString2(R.string.DATA_PIPE_RECALL_NOTIFICATION_ONLINE);
            // themePipeId is set last in each branch; like the other int ids, it is a fixed
            // literal rather than a resource.
            themePipeId = 159828;
        } else {
            // 补量管道 offline
            // 间接使用全局静态context
            emergencyDataPipe = ThemeApplication.a().getApplicationContext().getString(R.string.EMERGENCY_DATA_PIPE_OFFLINE);
            fullscreenAdDataPipe = ThemeApplication.a().getString(R.string.FULLSCREEN_AD_DATA_PIPE_OFFLINE);
            splashAdDataPipe = ThemeApplication.a().getString(R.string.SPLASH_AD_DATA_PIPE_OFFLINE);
            themeAdDataPipe = ThemeApplication.a().getString(R.string.THEME_AD_DATA_PIPE_OFFLINE);
            interAdDataPipe = ThemeApplication.a().getString(R.string.INTER_AD_DATA_PIPE_OFFLINE);
            // 主页广告数据管道
            primaryPipeId = 155404;
            // 副页广告数据管道
            secondaryPipeId = 155402;
            // 异常上报 key
            crabAppKey =  ThemeApplication.a().getString(R.string.CRAB_APP_KEY_OFFLINE);

            installPipe = getString2(R.string.DATA_PIPE_INSTALL_OFFLINE);
            installResumePipe = getString2(R.string.DATA_PIPE_INSTALL_RESUME_OFFLINE);
            recallDialogPipe = getString2(R.string.DATA_PIPE_RECALL_DIALOG_OFFLINE);
            recallNotificationPipe = getString2(R.string.DATA_PIPE_RECALL_NOTIFICATION_OFFLINE);
            themePipeId = 155598;

        }
    }


    /**
     * Resolves a string resource through the application context of ThemeApplication.a(). It is
     * called during static initialization, so the same precondition on ThemeApplication.a()
     * applies.
     */
    private static String getString2(int resId) {
        return ThemeApplication.a().getApplicationContext().getString(resId);
    }

}
