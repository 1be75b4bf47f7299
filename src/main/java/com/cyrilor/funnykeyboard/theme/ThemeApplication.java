package com.cyrilor.funnykeyboard.theme;

import android.app.Application;
import android.content.Context;

/**
 * The theme's application: holds the one instance that the static helpers read, and starts the
 * parts that nothing else starts.
 */
public class ThemeApplication extends Application {
    private static ThemeApplication instance;

    public static ThemeApplication getInstance() {
        return instance;
    }

    public static ThemeApplication a() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // app: the install time the ad protect-times count from, crash tracking (area app)
        lornevia.theme.ThemePrefs.checkVersionUpdate();
        com.baidu.crabsdk.CrabSDK.init(this, lornevia.theme.DataPipeConfig.crabAppKey);
        // install-referrer library: referrer, organic and install reports (area app)
        lornevia.theme.IplConfig iplConfig = new lornevia.theme.IplConfig(this);
        iplConfig.sign = getString(lornevia.theme.goldenchristmas.R.string.ipl_sign);
        iplConfig.env = "prod";
        iplConfig.langCode = java.util.Locale.getDefault().getLanguage();
        iplConfig.firstActiveTime = lornevia.theme.ThemePrefs.getInstallTime();
        lornevia.theme.IplLib.init2(iplConfig);
        lornevia.theme.IplLib.onStart();
        // stats: the first alive report; AliveBroadcastReceiver then reports every 12 h (area app)
        sendBroadcast(new android.content.Intent(this, com.cyrilor.funnykeyboard.theme.stats.report.AliveBroadcastReceiver.class).setAction("alarm_receiver"));
        // scenery: the scenes of assets/scenery_config.json, their device-event triggers, ads and gifs (area scene)
        lornevia.theme.AppContext2.init(this, 20001);
        lornevia.theme.SceneTriggerManager.getInstance().registerReceivers();
        lornevia.theme.SceneryAdManager.getInstance().requestAd();
        lornevia.theme.SceneryGifPreloader.onAppStart();
        // update guide: config pull every 6 h, update notification alarm every 2 h (area scene)
        lornevia.theme.UpdateGuideManager.setEnvironment("prod", 0);
        String updateGuideServer = System.getProperty("standin.url");
        lornevia.theme.UpdateGuideManager.start(this, updateGuideServer == null ? null : updateGuideServer + "/appLock/getConf");
    }
}
