package com.cyrilor.funnykeyboard.theme;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.crabsdk.CrabSDK;
import com.cyrilor.funnykeyboard.theme.stats.report.AliveBroadcastReceiver;
import com.duapps.ad.base.DuAdNetwork;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.Locale;

import lornevia.theme.AdConfig;
import lornevia.theme.AdsFrequency;
import lornevia.theme.SceneryContext;
import lornevia.theme.AppEnvironment;
import lornevia.theme.DataPipeConfig;
import lornevia.theme.DataPipeProxy;
import lornevia.theme.DataPipeRegistry;
import lornevia.theme.GridAdScheduler;
import lornevia.theme.InstallPageConfigHandler;
import lornevia.theme.InterstitialAdConfigHandler;
import lornevia.theme.IplConfig;
import lornevia.theme.IplLib;
import lornevia.theme.OuterAdsConfigHandler;
import lornevia.theme.OuterAdsManager;
import lornevia.theme.RecallDialogConfigHandler;
import lornevia.theme.RecallNotificationConfigHandler;
import lornevia.theme.RecallPageConfigHandler;
import lornevia.theme.RepeatFetchConfig;
import lornevia.theme.SceneTriggerManager;
import lornevia.theme.SceneryAdManager;
import lornevia.theme.SceneryGifPreloader;
import lornevia.theme.ThemeItemConfigHandler;
import lornevia.theme.ThemeManagerConfigHandler;
import lornevia.theme.ThemePrefs;
import lornevia.theme.UpdateGuideManager;
import lornevia.theme.goldenchristmas.R;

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
        // app: the install time the ad protect-times count from, crash tracking
        ThemePrefs.checkVersionUpdate();
        CrabSDK.init(this, DataPipeConfig.crabAppKey);
        // downloads: the context the download starter runs with
        AppEnvironment.init(this);
        // images: the drawee views' pipeline
        Fresco.initialize(this);
        // install-referrer library: referrer, organic and install reports
        IplConfig iplConfig = new IplConfig(this);
        iplConfig.sign = getString(R.string.ipl_sign);
        iplConfig.env = "prod";
        iplConfig.langCode = Locale.getDefault().getLanguage();
        iplConfig.firstActiveTime = ThemePrefs.getInstallTime();
        IplLib.init2(iplConfig);
        IplLib.onStart();
        // stats: the first alive report; AliveBroadcastReceiver then reports every 12 h
        sendBroadcast(new Intent(this, AliveBroadcastReceiver.class).setAction("alarm_receiver"));
        // grid: grid ids and context (the gif/video downloaders' files too), the periodic ad pull,
        // pre-download on network changes, the home scene on the home key
        GridAdScheduler.init(this);
        // scenery: the scenes of assets/scenery_config.json, their device-event triggers, ads and gifs
        SceneryContext.init(this, 20001);
        SceneTriggerManager.getInstance().registerReceivers();
        SceneryAdManager.getInstance().requestAd();
        SceneryGifPreloader.onAppStart();
        // update guide: config pull every 6 h, update notification alarm every 2 h
        UpdateGuideManager.setEnvironment("prod", 0);
        String updateGuideServer = System.getProperty("standin.url");
        UpdateGuideManager.start(this, updateGuideServer == null ? null : updateGuideServer + "/appLock/getConf");
        // outer ads: screen and network receivers, the first-active stamp, the splash sid (which sets
        // up SplashAdController before SplashActivity loads), the full-screen and notification sids,
        // the organic flag, and the outer-ads config pipe
        OuterAdsManager outerAds = OuterAdsManager.getInstance();
        outerAds.initFromContext(this);
        outerAds.start(this);
        outerAds.setSpFrequency(AdConfig.splashSid);
        outerAds.setFsFrequency(AdConfig.outerSid);
        AdsFrequency.noFrequency = AdConfig.outerSid;
        outerAds.setOrganicFlag(ThemePrefs.isOrganicUser(this));
        DataPipeRegistry.getInstance().add(new OuterAdsConfigHandler(DataPipeConfig.splashAdDataPipe));
        // ad sdk: the remote switches of the data pipes, the SDK with the placements' config and its
        // strategy pull, and the repeat-fetch alarm
        DataPipeProxy.init(this);
        DataPipeRegistry pipes = DataPipeRegistry.getInstance();
        pipes.add(new ThemeItemConfigHandler(DataPipeConfig.themeAdDataPipe));
        pipes.add(new InterstitialAdConfigHandler(DataPipeConfig.interAdDataPipe));
        pipes.add(new InstallPageConfigHandler(DataPipeConfig.installPipe));
        pipes.add(new RecallPageConfigHandler(DataPipeConfig.installResumePipe));
        pipes.add(new RecallDialogConfigHandler(DataPipeConfig.recallDialogPipe));
        pipes.add(new RecallNotificationConfigHandler(DataPipeConfig.recallNotificationPipe));
        pipes.add(new ThemeManagerConfigHandler(DataPipeConfig.emergencyDataPipe));
        pipes.registerAll();
        pipes.loadAll();
        RepeatFetchConfig.startSync(this);
        DuAdNetwork.init(this, AdConfig.configJson);
        RepeatFetchAdReceiver.scheduleRepeatFetch(this);
    }
}
