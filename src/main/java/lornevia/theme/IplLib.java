/*
 * Drives install attribution for the host app. Once a valid config is given, it reports
 * first-launch events, waits for a deep link and a confirmed referrer, and then sends install info
 * once; in sandbox mode it can also report a device snapshot up to twice a day. A single lazily
 * created instance holds a config copy, a ReferrerStore, a Reporter, SharedPreferences flags and
 * two handlers: callbacks run on the main thread, while install and context reports run on a
 * dedicated worker thread. initWithReporter, or init2, must run first. Most public entry points
 * call checkNotInit, which either throws or returns a default.
 */
package lornevia.theme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IplLib {

    /**
     * This value is read once when the class loads, so init2 changing LibConfig.debug later does
     * not change it; other methods read LibConfig.debug directly.
     */
    private static final boolean debug = LibConfig.debug;

    /**
     * Stays null until initWithReporter accepts a config and calls getInstance.
     */
    static IplLib instance;
    ReferrerStore store;
    Reporter reporter;
    Context context;
    public IplConfig config;
    Handler mainHandler;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private SharedPreferences prefs;
    /**
     * Becomes true only after a valid config reaches initWithReporter; checkNotInit tests this
     * flag.
     */
    private boolean initialized = false;
    DeepLinkFetcher deepLinkFetcher;
    /**
     * Callbacks waiting for the deep-link step, posted and cleared by flushPending.
     */
    private List<Runnable> pendingRunnables = new LinkedList<>();
    /**
     * Makes startDeepLink begin resolution at most once for this instance.
     */
    private boolean deepLinkRequested = false;

    private IplLib() {
        initialized = false;
    }

    /**
     * Creates the singleton on first use; the class lock stops two threads from both creating it.
     */
    private static IplLib getInstance() {
        if (instance == null) {
            synchronized (IplLib.class) {
                if (instance == null) {
                    instance = new IplLib();
                }
            }
        }
        return instance;
    }

    /**
     * 用来设置相关参数
     *
     * @param config 配置信息,Context为必须设置的参数
     */
    public static void init2(IplConfig config) {

        // These global flags are set before validation, so they change even if initWithReporter
        // then rejects the config.
        LibConfig.debug = config.debug;
        LibConfig.env = config.env;
        LibConfig.testMode = config.testMode;


        initWithReporter(config, new DefaultReporter(config.context, config));
    }

    public static void initWithReporter(IplConfig config, Reporter re) {
        // A null or invalid config leaves the library uninitialized. isValid throws instead of
        // returning false when LibConfig.isNoThrow is false.
        if (config == null || !config.isValid()) {
            if (LibConfig.debug) {
                Log.d("IPLLib", "Illegal Argument");
            }
            return;
        }
        getInstance();
        instance.initialized = true;
        // The library keeps a copy, so later edits to the caller's object have no effect here.
        instance.config = config.copy();
        instance.context = config.context;
        instance.reporter = re;
        instance.store = ReferrerStore.getInstance(config.context);
        instance.prefs = config.context.getSharedPreferences("stateStorage", Context.MODE_PRIVATE);
        instance.mainHandler = new Handler(Looper.getMainLooper());
        // This worker thread runs install and context reports one after another, off the main
        // thread.
        instance.workerThread = new HandlerThread("IPL_WORKER", Process.THREAD_PRIORITY_FOREGROUND);
        instance.workerThread.start();
        instance.workerHandler = new Handler(instance.workerThread.getLooper());
        instance.deepLinkFetcher = new DefaultDeepLinkFetcher();
    }

    /**
     * allow to report variant data using json format
     *
     * @param data json data obj
     */
    public static void report(JSONObject data) {
        // Before init this either throws or returns quietly; otherwise the reporter is called on
        // the caller's thread.
        if (checkNotInit()) {
            return;
        }
        instance.reporter.report(data);
    }

    private static void postReportContext() {
        if (checkNotInit()) {
            return;
        }
        // Runs on the worker thread, so the device queries in buildContextInfo do not block the
        // caller.
        instance.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                instance.reportContext();
            }
        });
    }

    /**
     * report context info
     */
    final void reportContext() {
        // Reports only within 24 hours of first activation, and is skipped once the first two
        // stored report times both fall on today.
        if (!isFirstActiveExpired() && !isReportedToday()) {
            JSONObject contextInfo = buildContextInfo();
            JSONObject obj = new JSONObject();
            try {
                obj.put("context", contextInfo);
            } catch (JSONException e) {
                if (LibConfig.debug) {
                    Log.e("IPLLib", "error while report context info", e);
                }
                return;
            }
            report(obj);


            // Recording the time after sending feeds the history that isReportedToday checks next
            // time.
            store.addContextReportTime(System.currentTimeMillis());
        } else {
            if (debug) {
                Log.i("IPLLib", "not report for too long:" + isFirstActiveExpired() + " ,too much" + isReportedToday());
            }
        }
    }

    private boolean isReportedToday() {
        // With fewer than two recorded times the daily limit cannot have been reached yet.
        long[] history = store.getContextReportTimes();
        if (history == null || history.length < 2) {
            return false;
        } else {
            return DateUtils.isToday(history[0]) && DateUtils.isToday(history[1]);
        }
    }

    private boolean isFirstActiveExpired() {
        // 86400000 ms is 24 hours. For example, firstActiveTime 90000000 ms in the past is
        // expired, and a future firstActiveTime gives a negative difference and counts as not
        // expired.
        return System.currentTimeMillis() - config.firstActiveTime >= 86400000L;
    }

    /**
     * If a JSONException occurs, the remaining fields are skipped, but the partly filled object is
     * still returned.
     */
    private JSONObject buildContextInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("trigger_by", "user_action");
            obj.put("battery_level", DeviceState.getBatteryLevel(context));
            obj.put("battery_temperature", DeviceState.getBatteryTemperature(context));
            obj.put("fs_space", DeviceState.getTotalStorage(context));
            obj.put("fs_space_free", DeviceState.getFreeStorage(context));
            obj.put("duration", DeviceState.getDuration(context));
            obj.put("idle", DeviceState.getIdleTime(context));
            obj.put("memory", DeviceState.getTotalMemory(context));
            obj.put("memory_free", DeviceState.getFreeMemory(context));
            obj.put("sim_stat", DeviceState.getSimState(context).name());
            obj.put("net_type", DeviceState.getNetworkType(context).getValue());
            obj.put("plug_state", DeviceState.getPlugState(context).getValue());
        } catch (JSONException e) {
            Log.e("IPLLib", "json exception", e);
        }
        return obj;

    }

    ///////////////////////////////////////////////////////////////////////////
    // referrer
    ///////////////////////////////////////////////////////////////////////////

    /**
     * record referrer source
     */
    public static void confirmReferrer(ReferrerSource referrer) {
        if (checkNotInit()) {
            return;
        }
        // The confirm event is sent before the referrer itself.
        instance.reporter.reportEvent("referrer_confirm");
        instance.reporter.reportReferrer(referrer);
    }

    /**
     * fetch referrer info
     *
     * @param callback call back when finish
     */
    public static void fetchReferrer(final ResultCallback<ReferrerData> callback) {
        if (checkNotInit()) {
            return;
        }
        // Two gates: first the deep-link step, then the referrer step. The callback then runs on
        // the main thread with whatever referrer the store loads.
        instance.runAfterDeepLink(new Runnable() {
            @Override
            public void run() {
                instance.runAfterReferrer(new Runnable() {
                    @Override
                    public void run() {
                        ReferrerData referrerData = instance.store.loadReferrer(instance.config);
                        callback.onResult(referrerData);
                    }
                });
            }
        });
    }

    /**
     * check is organic installation
     *
     * @param callback result for organic
     */
    public static void checkOrganic(final ResultCallback<Boolean> callback) {
        if (checkNotInit()) {
            return;
        }
        // Shortcut: a confirmed referrer with a non-empty URL lacking utm_medium=organic answers
        // false at once. Every other case waits for the full fetch.
        if (instance.store.isReferrerConfirmed()) {
            IplLib lib = IplLib.instance;
            ReferrerSource data = getReferrer();
            String url = data.getReferrerUrl();
            if (!TextUtils.isEmpty(url)) {
                if (!url.contains("utm_medium=organic")) {
                    instance.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false);
                        }
                    });
                    return;
                }
            }
        }
        fetchReferrer(new ResultCallback<ReferrerData>() {
            @Override
            public void onResult(ReferrerData referrerData) {
                // Organic here means isEmptyReferrer found no usable deep link or referrer.
                callback.onResult(instance.isEmptyReferrer(referrerData));
            }
        });
    }

    /**
     * check is organic installation when referrer got
     *
     * @return true if referrer is organic
     */
    public static boolean isOrganic() {
        // Before init, when exceptions are suppressed, this reports organic. It reads the store
        // directly and does not wait for the referrer.
        if (checkNotInit()) {
            return true;
        }
        ReferrerData data = instance.store.loadReferrer(instance.config);
        return instance.isEmptyReferrer(data);
    }

    ///////////////////////////////////////////////////////////////////////////
    // activation report
    ///////////////////////////////////////////////////////////////////////////

    private static void checkDefaultSender() {
        if (checkNotInit()) {
            return;
        }
        try {
            // Any exception from the sender check is swallowed and logged only in debug.
            instance.reporter.checkSender();
        } catch (Exception e) {
            if (LibConfig.debug) {
                Log.e("IPLLib", "Not default sender", e);
            }
        }
    }

    /**
     * report install info
     */
    public static void onStart() {

        if (checkNotInit()) {
            return;
        }

        if (LibConfig.testMode) {
            DebugUtils.setup(instance.context);
        }

        if (LibConfig.debug) {
            Log.i("IPLLib", "is first time " + instance.isFirstCall());
        }

        // The first call is known by the missing firstCalledTime key. It stays true only until
        // markFirstCalled writes that key.
        if (instance.isFirstCall()) {
            instance.markFirstCalled();
            String name = instance.needInstallReport() ? "first_need_report" : "first_not_need_report";
            instance.reporter.reportEvent(name);

            if (!NewUserChecker.isNewUser(instance.context)) {
                instance.reporter.reportEvent("not_new_user");
            } else {
                instance.reporter.reportEvent("new_user");
            }

        } else {
            String name = instance.needInstallReport() ? "nf_need_report" : "nf_no_need_report";
            instance.reporter.reportEvent(name);
        }

        // Arms the first refresh alarm only if none is pending; after that, AlarmReceiver2 re-arms
        // itself.
        instance.scheduleAlarm();

        // refresh install info
        refreshInstallInfo();
        // postInstallInfo checks needInstallReport again on the worker thread, so a report
        // completed in between is not sent twice.
        if (instance.needInstallReport()) {
            if (LibConfig.debug) {
                Log.i("IPLLib", "start to fetch ");
            }
            // The persisted started flag keeps needInstallReport true on later starts even once
            // the device no longer counts as a new user, so an unfinished report is attempted
            // again.
            instance.markInstallReportStarted();
            fetchReferrer(new ResultCallback<ReferrerData>() {
                @Override
                public void onResult(ReferrerData referrerData) {
                    instance.reporter.reportEvent("install_info_generated");
                    instance.postInstallInfo(referrerData);
                }
            });
        } else {
            if (LibConfig.debug) {
                Log.i("IPLLib", "no need to fetch ");
            }
        }

        // The context snapshot is reported only when the config is in sandbox mode.
        if (instance.config.sandbox) {
            postReportContext();
        }
    }

    /**
     * Returns null before init when exceptions are suppressed.
     */
    public static ReferrerSource getReferrer() {
        if (checkNotInit()) {
            return null;
        }
        return instance.store.getReferrerSource();
    }


    public static void refreshInstallInfo() {
        // Runs at most once every 7200000 ms (2 hours), based on the stored refresh time. It uses
        // instance without checkNotInit, so init must already have happened.
        if (System.currentTimeMillis() - ReferrerStore.getInstance(instance.context).getInstallInfoRefreshTime() > 7200000L) {
            instance.reporter.setSign(IplLib.getSign());
            instance.reporter.refresh();
            instance.reporter.updateContext(instance.context);
            checkDefaultSender();
            ReferrerStore.getInstance(instance.context).markInstallInfoRefreshed();
        }
    }

    private static boolean checkNotInit() {


        // Fails when no instance exists yet or when initWithReporter rejected the config.
        boolean checkFailed = instance == null || !instance.initialized;

        if (checkFailed) {
            if (!LibConfig.isNoThrow()) {
                throw new IllegalStateException("init() Not called before call this method");
            } else {
                return true;
            }
        }

        return false;
    }

    private void registerNetworkReceiver(ConnectivityReceiver receiver) {
        IntentFilter intent = new IntentFilter();
        intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the stored application context for connectivity-change
        // broadcasts.
        context.registerReceiver(receiver, intent);
    }

    /**
     * Only the posting is synchronized. The check and send run on the single worker thread, so two
     * queued reports cannot both pass needInstallReport.
     */
    private synchronized void postInstallInfo(final ReferrerData data) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!needInstallReport()) {
                    return;
                }

                // The device id is attached just before sending, and the reported flag is set only
                // after reportInstallInfo returns.
                data.setDeviceId(DeviceIdProvider.getDeviceId(context));
                reporter.reportInstallInfo(data);
                markInstallReported();
            }
        });
    }

    /**
     * A new user needs a report until one is marked done. Any other user needs one only if a
     * report was started and never finished. For example, not new and never started gives false.
     */
    final boolean needInstallReport() {
        if (NewUserChecker.isNewUser(context)) {
            return !isInstallReported();
        } else {
            return isInstallReportStarted() && !isInstallReported();
        }
    }

    private void markInstallReportStarted() {
        prefs.edit().putBoolean("installInfoReportStarted", true).apply();
    }

    private boolean isInstallReportStarted() {
        return prefs.getBoolean("installInfoReportStarted", false);
    }

    final void markInstallReported() {
        prefs.edit().putBoolean("installInfoReported", true).apply();
    }

    private boolean isInstallReported() {
        return prefs.getBoolean("installInfoReported", false);
    }

    /**
     * A deep link always makes the referrer non-empty. Without one, an empty referrer or one
     * containing utm_medium=organic counts as empty.
     */
    private boolean isEmptyReferrer(ReferrerData data) {

        if (data == null) {
            return true;
        }

        if (TextUtils.isEmpty(data.getDeepLink())) {
            if (TextUtils.isEmpty(data.getReferrer()) || data.getReferrer().contains("utm_medium=organic")) {
                return true;
            }
        }

        return false;

    }

    private void scheduleAlarm() {
        final Intent intent = new Intent(context, AlarmReceiver2.class);
        intent.setAction("com.ipl.iplclient.lib.ACTION_ALARM_RECEIVER");
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a new alarm is set
        // only in that case; it fires 67000 ms (67 s) later.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi == null) {
            pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC, System.currentTimeMillis() + 67000L, pi);
                } else {
                    am.set(AlarmManager.RTC, System.currentTimeMillis() + 67000L, pi);
                }
            } catch (SecurityException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void runAfterReferrer(final Runnable runnable) {
        // Once the referrer is confirmed, the runnable is posted to the main thread right away.
        if (store.isReferrerConfirmed()) {
            mainHandler.post(runnable);
        } else {
            // More than 67 s after first activation, waiting stops: an empty referrer is saved so
            // the store reports it as confirmed from then on.
            if (System.currentTimeMillis() - config.firstActiveTime > 67000L) {
                instance.reporter.reportEvent("force_referrer_confirm");
                ReferrerData referrerData = store.createReferrer((String) null);
                store.saveReferrer(referrerData);
                mainHandler.post(runnable);
            } else {
                instance.reporter.reportEvent("wait_referrer");
                // Otherwise the rest of the 67 s window is waited out. For example, first
                // activation 20000 ms ago gives a 47000 ms delay, and an empty referrer is forced
                // only if none arrived by then.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!store.isReferrerConfirmed()) {
                            instance.reporter.reportEvent("force_referrer_confirm");
                            ReferrerData referrerData = store.createReferrer((String) null);
                            store.saveReferrer(referrerData);
                        }
                        // Called directly because this code is already running on the main
                        // handler.
                        runnable.run();
                    }
                }, config.firstActiveTime + 67000L - System.currentTimeMillis());
            }
        }
    }

    private void runAfterDeepLink(Runnable runnable) {
        // With a deep link already stored, the runnable runs on the main thread without any fetch.
        if (store.hasDeepLink()) {
            mainHandler.post(runnable);
            return;
        }
        // Otherwise the runnable joins the queue and deep-link resolution is started if it is not
        // already running.
        queueRunnable(runnable);
    }

    private void queueRunnable(Runnable runnable) {
        pendingRunnables.add(runnable);
        startDeepLink();
    }

    private synchronized void startDeepLink() {
        if (!deepLinkRequested) {
            deepLinkRequested = true;
            resolveDeepLink();
        }
    }

    final void resolveDeepLink() {
        // Three outcomes: a stored deep link flushes the queue; in test mode, with no fetch made
        // yet, one network fetch is tried; in every other case an empty deep link is stored and
        // the queue is flushed.
        if (store.hasDeepLink()) {
            instance.reporter.reportEvent("had_deep_link");
            flushPending();
        } else if (store.getDeepLinkFetchCount() < 1 && LibConfig.testMode) {
            if (LibConfig.testMode) {
                runWhenConnected(new Runnable() {
                    @Override
                    public void run() {
                        instance.reporter.reportEvent("dp_request_" + store.getDeepLinkFetchCount());
                        deepLinkFetcher.fetch(context, getFacebookAppId(), new com.facebook.applinks.b() {
                            @Override
                            public void a(com.facebook.applinks.a appLinkData) {
                                instance.reporter.reportEvent("dp_fetched_" + store.getDeepLinkFetchCount());
                                // The count is raised before the result is checked. A failed fetch
                                // therefore reaches resolveDeepLink with a count of at least 1 and
                                // takes the forced-empty branch instead of fetching again.
                                store.increaseDeepLinkFetchCount();
                                if (appLinkData != null && appLinkData.a() != null && !TextUtils.isEmpty(appLinkData.a().toString())) {
                                    store.setDeepLink(appLinkData.a().toString());
                                    flushPending();
                                } else {
                                    // fallback
                                    resolveDeepLink();
                                }
                            }
                        });
                    }
                });
            }
        } else {
            store.setDeepLink("");
            instance.reporter.reportEvent("force_deep_link");
            flushPending();
        }

    }

    /**
     * Posts each waiting callback to the main thread in queue order, then empties the queue.
     */
    final void flushPending() {
        for (Runnable runnable : pendingRunnables) {
            mainHandler.post(runnable);
        }
        pendingRunnables.clear();
    }

    /**
     * When offline, the work goes to a ConnectivityReceiver registered for network changes instead
     * of running now.
     */
    private void runWhenConnected(Runnable runnable) {
        if (isNetworkConnected()) {
            mainHandler.post(runnable);
        } else {
            ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this, runnable);
            registerNetworkReceiver(connectivityReceiver);
        }
    }

    final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Counts as connected only when an active network exists and reports both isConnected
            // and the CONNECTED state.
            if (activeNetwork != null &&
                    activeNetwork.isConnected() && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    private void markFirstCalled() {
        instance.prefs.edit().putLong("firstCalledTime", System.currentTimeMillis()).apply();
    }

    private boolean isFirstCall() {
        // The key's presence, not its value, marks that onStart has run before.
        return !instance.prefs.contains("firstCalledTime");
    }

    private static String getSign() {
        return instance.config.sign;
    }

    /**
     * Reads the id from the com.facebook.sdk.ApplicationId manifest meta-data. An empty or absent
     * value throws IllegalStateException, and so does a package lookup failure.
     */
    static String getFacebookAppId() {
        if (checkNotInit()) {
            return null;
        }
        try {
            ApplicationInfo ai = instance.context.getPackageManager()
                    .getApplicationInfo(instance.context.getApplicationContext()
                            .getPackageName(), PackageManager.GET_META_DATA);
            String fbId = ai.metaData.getString("com.facebook.sdk.ApplicationId");
            if (fbId != null && fbId.length() > 0) {
                if (debug) {
                    Log.d("IPLLib", "facebook id: " + fbId);
                }
                return fbId;
            } else {
                throw new IllegalStateException("Facebook app id is not set");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("Facebook app id is not set");
        }
    }
}
