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
        // grid: grid ids and context (the gif/video downloaders' files too), the periodic ad pull,
        // pre-download on network changes, the home scene on the home key (area grid)
        lornevia.theme.GridAdScheduler.init(this);
        // scenery: the scenes of assets/scenery_config.json, their device-event triggers, ads and gifs (area scene)
        lornevia.theme.AppContext2.init(this, 20001);
        lornevia.theme.SceneTriggerManager.getInstance().registerReceivers();
        lornevia.theme.SceneryAdManager.getInstance().requestAd();
        lornevia.theme.SceneryGifPreloader.onAppStart();
        // update guide: config pull every 6 h, update notification alarm every 2 h (area scene)
        lornevia.theme.UpdateGuideManager.setEnvironment("prod", 0);
        String updateGuideServer = System.getProperty("standin.url");
        lornevia.theme.UpdateGuideManager.start(this, updateGuideServer == null ? null : updateGuideServer + "/appLock/getConf");
        // outer ads: screen and network receivers, the first-active stamp, the splash sid (which sets
        // up SplashAdController before SplashActivity loads), the full-screen and notification sids,
        // the organic flag, and the outer-ads config pipe (area outer)
        lornevia.theme.OuterAdsManager outerAds = lornevia.theme.OuterAdsManager.getInstance();
        outerAds.initFromContext(this);
        outerAds.start(this);
        outerAds.setSpFrequency(lornevia.theme.AdConfig.splashSid);
        outerAds.setFsFrequency(lornevia.theme.AdConfig.outerSid);
        lornevia.theme.AdsFrequency.noFrequency = lornevia.theme.AdConfig.outerSid;
        outerAds.setOrganicFlag(lornevia.theme.ThemePrefs.isOrganicUser(this));
        lornevia.theme.DataPipeRegistry.getInstance().add(new lornevia.theme.OuterAdsConfigHandler(lornevia.theme.DataPipeConfig.splashAdDataPipe));
        // ad sdk: the remote switches of the data pipes, the SDK with the placements' config and its
        // strategy pull, and the repeat-fetch alarm (area adsdk)
        lornevia.theme.DataPipeProxy.init(this);
        lornevia.theme.DataPipeRegistry pipes = lornevia.theme.DataPipeRegistry.getInstance();
        pipes.add(new lornevia.theme.ThemeItemConfigHandler(lornevia.theme.DataPipeConfig.themeAdDataPipe));
        pipes.add(new lornevia.theme.InterstitialAdConfigHandler(lornevia.theme.DataPipeConfig.interAdDataPipe));
        pipes.add(new lornevia.theme.InstallPageConfigHandler(lornevia.theme.DataPipeConfig.installPipe));
        pipes.add(new lornevia.theme.RecallPageConfigHandler(lornevia.theme.DataPipeConfig.installResumePipe));
        pipes.add(new lornevia.theme.RecallDialogConfigHandler(lornevia.theme.DataPipeConfig.recallDialogPipe));
        pipes.add(new lornevia.theme.RecallNotificationConfigHandler(lornevia.theme.DataPipeConfig.recallNotificationPipe));
        pipes.add(new lornevia.theme.ThemeManagerConfigHandler(lornevia.theme.DataPipeConfig.emergencyDataPipe));
        pipes.registerAll();
        pipes.loadAll();
        lornevia.theme.RepeatFetchConfig.startSync(this);
        com.duapps.ad.base.DuAdNetwork.init(this, lornevia.theme.AdConfig.configJson);
        RepeatFetchAdReceiver.scheduleRepeatFetch(this);
    }
}
