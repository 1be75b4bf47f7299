/*
 * Coordinates the update guide. A single instance, created by start, initializes preferences, the
 * config PullScheduler and stats, then starts pulling and schedules an alarm. Prompting depends on
 * stored preferences: when the saved version differs from the installed one and has a higher code,
 * the dialog and the notification each appear within their own interval and count limits. Each
 * showing updates those counters and reports an event. Dialog clicks and startGuide send users to
 * the store page through openMarket, with a browser as fallback.
 */
package lornevia.theme;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pic.com.updateguidelib.AlarmBroadcastReceiver;
import pic.com.updateguidelib.NotificationJumpActivity;

public class UpdateGuideManager {
    private static UpdateGuideManager instance;
    /**
     * Set by setEnvironment; a value of 0 or below keeps the default small icon.
     */
    private static int notifyIconRes;

    private NotificationManager notificationManager;
    private PackageManager packageManager;
    private StatsManager statsManager;
    private Drawable appIcon;
    private ApplicationInfo appInfo;
    /**
     * Non-null only while a dialog made by showDialogIfNeeded is open; the close button, the
     * dismiss listener and dismissDialog clear it, and startGuide reads it to tell whether one was
     * shown.
     */
    UpdateGuideDialog dialog;

    private UpdateGuidePrefs prefs;
    private Handler handler;

    private Context context;

    private UpdateGuideManager(Application app){
        this.context = app;
        // Preferences are initialized here, before start launches the scheduler, because
        // PullScheduler.start reads them.
        prefs = UpdateGuidePrefs.init(app);
        PullScheduler.init(app);
        handler = new Handler(Looper.getMainLooper());
        statsManager = StatsManager.getInstance(app);
    }

    /**
     * Throws until start has run once.
     */
    public static UpdateGuideManager getInstance(){
        if(instance == null){
            throw new RuntimeException("Update guide not started, call onAppStart(Application) to start");
        }

        return instance;
    }

    public static void start(Application app){
        start(app, null);
    }

    public static void start(Application app, String serverEndpoint){
        // The endpoint override applies on every call, even when the instance already exists; a
        // later setEnvironment call replaces it.
        if (serverEndpoint != null) {
            ConfigPuller.url = serverEndpoint;
        }
        // Only the first call builds the instance, starts the pull loop and registers the alarm;
        // later calls are ignored whatever Application they pass.
        if(instance == null){
            instance = new UpdateGuideManager(app);
            PullScheduler.getInstance().start();
            instance.registerAlarm(app);
        }
    }

    /**
     * ConfigPuller.setEnvironment first picks prod or sandbox, then the branches set the same URL
     * again along with debug logging; an unknown value such as "staging" leaves the sandbox URL
     * and the current debug flag.
     */
    public static void setEnvironment(String env, int icon){
        ConfigPuller.setEnvironment(env);
        notifyIconRes = icon;
        if("prod".equals(env)){
            UpdateLog.debug = false;
            ConfigPuller.url = "http://common.updateguide.example/appLock/getConf";
        }else if("dev".equals(env)){
            UpdateLog.debug = true;
            ConfigPuller.url = "http://sandbox.updateguide.example:8124/upgrade/appLock/getConf";
        }else if("test".equals(env)){
            UpdateLog.debug = true;
            ConfigPuller.url = "http://sandbox.updateguide.example:8124/upgrade/appLock/getConf";
        }
    }

    public Context getContext(){
        return context;
    }

    private void registerAlarm(Application app) {
        UpdateLog.d("UpdateGuideMgr", "registerAlarmManager");
        //判断当前是否需要显示通知栏,显示通知栏
        showNotificationIfNeeded(app);
        Intent intent = new Intent(app, AlarmBroadcastReceiver.class);
        intent.setAction("alarm_receiver");
        // FLAG_NO_CREATE returns null when no matching broadcast is pending, so a new alarm is
        // scheduled only if none exists and an existing one keeps its time.
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi == null) {
            pi = PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // A single wake-up two hours from now is delivered to AlarmBroadcastReceiver;
                    // if the system refuses the alarm with a SecurityException, it is logged and
                    // start continues.
                    am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + (AlarmManager.INTERVAL_HOUR * 2), pi);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + (AlarmManager.INTERVAL_HOUR * 2), pi);
                }
            } catch (SecurityException e) {
                UpdateLog.e("UpdateGuideMgr", "SecurityException", e);
            }
        }
    }

    /**
     * Callers may pass an application context, as startGuide does, which is why the window type
     * below is set explicitly.
     */
    public void showDialogIfNeeded(final Context context) {
        if(UpdateLog.debug) {
            UpdateLog.d("UpdateGuideMgr", "当前version code：" + GuideUtils.getVersionCode(context));
            UpdateLog.d("UpdateGuideMgr", "当前version name：" + GuideUtils.getVersionName(context));
            UpdateLog.d("UpdateGuideMgr", "已经显示弹窗次数：" + prefs.getShowCount());
            UpdateLog.d("UpdateGuideMgr", "上次显示弹窗时间：" + prefs.getLastDialogTime());
        }
        //判断版本号是否发生变化
        if (prefs.getSavedVersionCode() == GuideUtils.getVersionCode(context) &&
                prefs.getSavedVersionName().equals(GuideUtils.getVersionName(context))) {
            // A match means the stored version is the installed one, so the dialog and
            // notification counters all reset to 0 and nothing is shown.
            prefs.setShowCount(0);
            prefs.setLastDialogTime(0);
            prefs.setNotiCount(0);
            prefs.setLastNotiTime(0);
        } else {
            // All three checks below must hold; e.g. saved code 12, installed 10, last dialog time
            // 0 and a count of 0 under a max of 3 shows the dialog and leaves the count at 1.
            if (prefs.isDialogEnabled()) {
                //判断距上次显示是否超过间隔，是否小于最大显示次数，服务器下发的版本号大于安装的版本号
                if (System.currentTimeMillis() - prefs.getLastDialogTime() > prefs.getDialogInterval()
                        && prefs.getShowCount() < prefs.getDialogMax()
                        && prefs.getSavedVersionCode() > GuideUtils.getVersionCode(context)) {
                    dialog = new UpdateGuideDialog(context);
                    // The close button gets its own handler here; it only dismisses, with no store
                    // page and no event.
                    ImageView closeButton = (ImageView) dialog.findViewById(R.id.img_close);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                    // Clearing the field here covers every way the dialog closes, including back,
                    // a click inside it and dismissDialog.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // the only dismiss listener: it runs the dialog's own, which lets go of its receiver
                            ((UpdateGuideDialog) dialogInterface).onDismiss(dialogInterface);
                            dialog = null;
                        }
                    });

                    // An explicit window type lets the dialog appear without an activity window,
                    // and the type depends on the API level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // apps may not add toast windows from 8.0 on
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                    } else {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                    dialog.show();

                    JSONObject data = new JSONObject();
                    try {
                        data.put("update_guide_dialog_show_key", 1);
                        reportEvent("update_guide_key", data);
                    } catch (JSONException e) {
                    }

                    // Counters advance only after show returns, and they advance even if the event
                    // report failed.
                    prefs.setLastDialogTime(System.currentTimeMillis());
                    prefs.setShowCount(prefs.getShowCount() + 1);

                }
            }
        }

    }

    /**
     * Runs at start from registerAlarm and on each alarm through handleAlarm.
     */
    public void showNotificationIfNeeded(Context context){

        if(UpdateLog.debug) {
            UpdateLog.d("UpdateGuideMgr", "当前version code：" + GuideUtils.getVersionCode(context));
            UpdateLog.d("UpdateGuideMgr", "当前version name：" + GuideUtils.getVersionName(context));
            UpdateLog.d("UpdateGuideMgr", "已经显示通知次数：" + prefs.getNotiCount());
            UpdateLog.d("UpdateGuideMgr", "上次显示通知时间：" + prefs.getLastNotiTime());
        }
        //判断版本号是否发生变化
        if(prefs.getSavedVersionCode() == GuideUtils.getVersionCode(context) &&
                prefs.getSavedVersionName().equals(GuideUtils.getVersionName(context))){
            // Same reset as in showDialogIfNeeded, so a matching version also clears the dialog
            // counters.
            prefs.setShowCount(0);
            prefs.setLastDialogTime(0);
            prefs.setNotiCount(0);
            prefs.setLastNotiTime(0);
        }else{
            // Mirrors the dialog checks with the notification interval, maximum and counter; e.g.
            // with a max of 2, at most two notifications appear until a matching version resets
            // the count.
            if(prefs.isNotiEnabled()){
                //判断距上次通知是否超过间隔，是否小于最大显示次数，服务器下发的版本号大于安装的版本号
                if(System.currentTimeMillis() - prefs.getLastNotiTime() > prefs.getNotiInterval()
                        && prefs.getNotiCount() < prefs.getNotiMax()
                        && prefs.getSavedVersionCode() > GuideUtils.getVersionCode(context)){
                    showNotification(context);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("update_guide_noti_show_key", 1);
                        reportEvent("update_guide_key", data);
                    } catch (JSONException e) {
                    }
                    prefs.setLastNotiTime(System.currentTimeMillis());
                    prefs.setNotiCount(prefs.getNotiCount() + 1);
                }
            }

        }

    }

    public void reportEvent(String key, JSONObject data) {
        statsManager.reportEvent(key, 0, data);
        if(UpdateLog.debug){
            UpdateLog.d("UpdateGuideMgr", "key = " + key + ", data = " + data.toString());
        }
    }

    /**
     * Posts or replaces the notification with id 1001, the same id cancelNotification removes.
     * Tapping the view root or its button opens NotificationJumpActivity through one
     * PendingIntent, which FLAG_CANCEL_CURRENT rebuilds each time.
     */
    public void showNotification(Context context){
        //点击通知跳转的activity
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context,
                NotificationJumpActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        packageManager = context.getPackageManager();
        Bitmap largeIcon = null;
        try {
            // The large icon is this app's own icon as a bitmap; if the package lookup fails, the
            // layout keeps its default image.
            appInfo = packageManager.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            appIcon = packageManager.getApplicationIcon(appInfo);
            if(appIcon != null){
                largeIcon = GuideUtils.drawableToBitmap(appIcon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.update_guide_notification);//初始化远程引用的remoteViews
        String notifyContent = context.getResources().getString(R.string.update_dialog_title_name);
        remoteViews.setTextViewText(R.id.notification_content, notifyContent);
        if(largeIcon != null){
            remoteViews.setImageViewBitmap(R.id.notification_icon, largeIcon);
        }
        remoteViews.setOnClickPendingIntent(R.id.alarm_notify_root, pi);
        remoteViews.setOnClickPendingIntent(R.id.alarm_notification_button, pi);//设置更新的点击事件

        // A positive notifyIconRes from setEnvironment overrides the built-in small icon.
        int notifyIcon = R.drawable.ic_noti_icon;
        if(notifyIconRes > 0){
            notifyIcon = notifyIconRes;
        }

        // Auto-cancel removes the notification once its content intent fires.
        Notification notify = new NotificationBuilder(context)
                .setContentTitle(context.getText(R.string.update_dialog_title_name))
                .setContent(remoteViews)
                .setContentIntent(pi)
                .setSmallIcon(notifyIcon)
                .setAutoCancel(true)
                .build();
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1001, notify);
    }

    public void cancelNotification(){
        // Does nothing until showNotification or onNotificationClick has fetched the manager in
        // this process.
        if(notificationManager != null){
            notificationManager.cancel(1001);
        }
    }

    /** The 2-hour alarm: shows the update notification when it is due. */
    public void handleAlarm(Context context) {
        showNotificationIfNeeded(context);
    }

    /** The notification was tapped: it goes away. */
    public void onNotificationClick() {
        // The field is null if this process never posted the notification, e.g. after a restart;
        // fetching it here lets the cancel go through.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        cancelNotification();
    }

    /** Shows the update dialog when it is due, else opens the store page. */
    public void startGuide(Activity activity) {
        // If dialog is non-null afterward, whether newly shown or still open from before, the
        // store page is not opened.
        showDialogIfNeeded(activity.getApplicationContext());
        if (dialog == null) {
            openMarket(activity.getApplicationContext());
        }
    }

    private String buildMarketUrl(Context context, String pkg) {
        return String
                .format("https://play.google.com/store/apps/details?id=%s&referrer=%s", pkg, GuideUtils.getReferrerTag(context, "updateguidesdk", "a"));
    }

    public void openMarket(Context context) {
        String marketURl = buildMarketUrl(context, context.getPackageName());
        if (UpdateLog.debug) {
            UpdateLog.d("UpdateGuideMgr", "Google Market Url: " + marketURl);
        }

        // The store app is targeted only when it is installed; any exception while starting it
        // falls back to the browser with the same URL.
        boolean playStoreSupported = GuideUtils.isPackageInstalled(context, "com.android.vending");

        if (playStoreSupported) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketURl));
                // NEW_TASK is needed because context may be the application context rather than an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
            } catch (Exception e) {
                // can't launch google play, open as browser
                openBrowser(context, marketURl);
            }

        }else{
            openBrowser(context, marketURl);
        }
    }

    protected void openBrowser(Context context, String url) {
        // Returns quietly on a null context or an invalid URL, and starts nothing when no activity
        // resolves the intent.
        if (context == null || !GuideUtils.isValidUrl(url)) {
            return;
        }
        if (UpdateLog.debug) {
            UpdateLog.d("UpdateGuideMgr", "to browser url :" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PackageManager packageManager = context.getPackageManager();
        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            // A resolved package of "android" is the system chooser, so the first matching app is
            // pinned instead so that the link opens directly.
            if ("android".equals(info.activityInfo.packageName)) {
                //有些设备返回的是android, 查询所有的可能activity
                List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                intent.setPackage(infoList.get(0).activityInfo.packageName);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when a showing dialog was dismissed; the dismiss listener also clears the
     * field.
     */
    public boolean dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            return true;
        }
        return false;
    }

}
