/*
 * Lazily creates one shared ad SDK manager and builds its runtime on a background thread once the
 * API level, integration check and storage all pass; while they fail it retries every 120 seconds
 * from the main handler. Until the initialized flag is set, public calls either return a default
 * or queue a SimpleCallback that re-invokes the same method. initRuntime sets the flag and then
 * replays that queue on the main thread. Most work is sent as a Bundle whose int "type" holds an
 * EventType ordinal, dispatched through EventDispatcher to the handlers registered during init.
 * The enabled flag, cleared by a null context, a failed check or an SDK_SHUT_DOWN event, stops
 * later calls. Activity lifecycle callbacks on the Application feed an AppForegroundTracker that
 * emits session start and end events.
 */
package lornevia.theme;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.torrobex.sdk.ADEventListener;
import com.torrobex.sdk.ActivityStatusListener;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.RequestInfo;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdManager implements EventHandler
{

    /**
     * Computed once when the class loads; registerLifecycle and unregisterLifecycle check it
     * because Application.registerActivityLifecycleCallbacks needs API 14.
     */
    private static final boolean apiAtLeast14 = Build.VERSION.SDK_INT >= 14;
    /**
     * Written only inside the synchronized getInstance methods; volatile so other threads reading
     * the field see the constructed object.
     */
    private static volatile AdManager instance = null;

    // the flag that indicates if the init of sdk data structure is completed
    private boolean initialized = false;


    /**
     * Holds the application context, not the caller's context, so the singleton does not keep an
     * Activity alive; it stays null when the constructor is given null.
     */
    Context context = null;

    private BitmapCache2 bitmapCache = null;
    private VideoPlayer videoPlayer = null;

    private AdContext adContext = null;

    EventDispatcher eventDispatcher = null;
    private AssetManager assetManager = null;
    /**
     * Callbacks queued by addCallback before initialization; flushPendingCallbacks swaps in a new
     * list under pendingLock instead of clearing this one.
     */
    private List<SimpleCallback> pendingCallbacks = null;
    /**
     * Guards every read, add and swap of pendingCallbacks, which the caller's thread and the main
     * handler both touch.
     */
    private final Object pendingLock = new Object();
    /**
     * Both queues are created in initRuntime and handed to the AssetManager, one as its load
     * callback and one as its event handler.
     */
    private DelayedTaskQueue taskQueue = null;
    private DelayedTaskQueue secondaryTaskQueue = null;
    private PrefetchScheduler2 prefetchScheduler = null;

    private DownloadDispatcher downloadDispatcher = null;
    private FetchNames fetchNames = null;

    SdkController sdkController = null;
    private ActionThrottle actionThrottle = null;

    private OffsetClock clock = null;
    private AppForegroundTracker foregroundTracker = null;

    private DeviceStateReceiver deviceStateReceiver = null;
    private ExecutorService executor = null;

    /**
     * Opaque objects stored for callers; the manager itself never calls methods on primary, and
     * only setSecondary reflects on a secondary candidate.
     */
    private Object primary = null;
    private Object secondary = null;
    /**
     * Read by notifyAdListener; when it is null or its referent has been collected, impression and
     * click notifications are skipped.
     */
    private WeakReference<ADEventListener> eventListenerRef = null;
    private ViewWrapper viewWrapper = null;
    private String sessionId = null;
    /**
     * Campaign ids whose ad view is currently attached to a window; isAdDisplayable reports these
     * as displayable without checking creative or media readiness.
     */
    private Set<String> handledCampaigns = null;

    AdScheduler adScheduler = null;
    DeviceInfo5 deviceInfo = null;
    /**
     * Cleared by a null context, a failed validateSetup or SDK_SHUT_DOWN; validateSetup rewrites
     * it on each retry, so a later pass can set it true again.
     */
    private boolean enabled = true;
    /**
     * Set false only when the integration check fails; with init mode 1 the constructor's thread
     * then logs the integration error.
     */
    boolean configValid = true;
    /**
     * Changed only by markReady; initialization does not set it.
     */
    private boolean ready = false;
    private boolean started = false;
    private AdRepository adRepository = null;
    /**
     * Bound to the main looper, so queued callbacks, flushes and init retries all run on the main
     * thread.
     */
    Handler handler = null;
    /**
     * Counts how many times timeoutRunnable found the manager still uninitialized and started
     * another attempt.
     */
    int retryCount = 0;

    // -1 when no mode is given, otherwise 1 or 0 from the caller's flag
    int initMode = 0;

    /**
     * Built in initRuntime from the storage's cache prefix and shared by AdContext and
     * AdRepository.
     */
    private PrefixedCache prefixedCache = null;

    // 0: not checked yet, 1: play services available, 2: play services not available
    private int networkState = 0;

    /**
     * The first call creates the instance with mode 1 or 0; later calls ignore ctx and only update
     * the mode through setMode.
     */
    public static synchronized AdManager getInstance(final Context ctx, final boolean nativeMode)
    {
        if (instance == null) {
            instance = new AdManager(ctx, nativeMode ? 1 : 0);
        } else {
            instance.setMode(nativeMode);
        }

        return instance;
    }

    /**
     * Creates the instance with mode -1 on the first call; an existing instance is returned with
     * its mode untouched.
     */
    public static synchronized AdManager getInstance(final Context ctx)
    {
        if (instance == null) {
            instance = new AdManager(ctx, -1);
        }

        return instance;
    }

    /**
     * What OuterAdsManager.start calls to set the SDK up. Creating the instance through
     * getInstance already starts that set-up, so there is nothing more to do here.
     */
    public void init() {
    }

    /**
     * With a null context this logs, disables the manager and returns before handler, deviceInfo
     * and pendingCallbacks exist; public methods that check enabled return early after that.
     */
    private AdManager(final Context ctx, final int mode)
    {
        Logger4.setTag("I2WAPI");
        if (ctx == null) {
            Logger4.log(AppSettings.apiName, "[Wrong] Context is null, SDK init failed!!", new Object[0]);
            enabled = false;
            return;

        } else {
            // The application context is used both for the lifecycle registration below and for
            // all later SDK work.
            context = ctx.getApplicationContext();
            registerLifecycle(context);
        }
        
        handler = new MainHandler(ctx.getMainLooper());
        deviceInfo = new DeviceInfo5();

        // Created before the init thread starts, so addCallback can queue work from the caller's
        // thread right away.
        pendingCallbacks = new ArrayList<SimpleCallback>();

        initMode = mode;
        // Validation and runtime construction run off the caller's thread; any Throwable is logged
        // and no retry is scheduled for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (validateSetup()) {
                        initRuntime(initMode);

                    } else {
                        // Logged only for an integration failure in mode 1; a storage failure
                        // leaves configValid true, so nothing is logged here.
                        if(!configValid && initMode == 1)
                        {
                            Log.e(Logger4.TAG, deviceInfo.getIntegrationError());
                            Logger4.log(AppSettings.apiName, deviceInfo.getIntegrationError(), new Object[0]);
                        }
                        // Retries in 120 * 1000 = 120,000 ms; timeoutRunnable keeps rescheduling
                        // itself until an attempt succeeds.
                        handler.postDelayed(timeoutRunnable, 120 * 1000);
                    }

                } catch (Throwable t) {
                    Logger4.error(t);
                }

            }
        }).start();

    }

    /**
     * The order of steps matters: adContext must exist before the repository, clock, caches and
     * initModules; initModules creates sdkController, which start, AssetManager and the task
     * queues need. Handlers are registered before SDK_INIT is dispatched, and initialized is set
     * only at the end, just before the queued callbacks are flushed.
     */
    private void initRuntime(int mode)
    {
        ScreenInfo.init(context);

        // create event dispatcher
        this.eventDispatcher = new EventDispatcher();

        videoPlayer = new VideoPlayer(context, new VideoPlayerCallbacks());
        // A no-op callback object stored as the ad tag.
        adTag = new EmptyAdCallbacks();
        prefixedCache = new PrefixedCache(SdkStorage.getInstance(context).getCachePrefix());
        this.consentManager = new ConsentManager(
                context,
                eventDispatcher,
                PreferenceManager.getDefaultSharedPreferences(context)
        );

        adContext = new AdContext(context, eventDispatcher, mode, prefixedCache, consentManager);

        this.adRepository = new AdRepository(adContext, eventDispatcher, prefixedCache);

        clock = adContext.getClock();

        // The value read from adContext sizes the in-memory bitmap cache; setBitmapCacheSize later
        // resizes it and writes the new size back to adContext.
        int bitmapCount = adContext.getBitmapCacheSize(Integer.MIN_VALUE);
        bitmapCache = new BitmapCache2(bitmapCount);
        // The session id here is the device id reported by adContext.
        sessionId = adContext.getDeviceId();

        CacheCleaner cacheCleaner = new CacheCleaner(adContext, adRepository);
        // Runs before initModules and adRepository.start2, so the cleaning finishes before the
        // repository and downloaders start.
        cacheCleaner.clean();
        frequencyCaps = new FrequencyCapStore(context, adContext);

        // Creates sdkController, downloadDispatcher, fetchNames and prefetchScheduler; every line
        // below that uses sdkController depends on this call.
        initModules();

        adRepository.start2();

        sdkController.start();

        assetManager = new AssetManager(sdkController, adContext, bitmapCache);
        // Starts with an empty holder-group map and then refreshes all assets through the
        // controller.
        assetManager.setHolderGroups(new HashMap<String, CampaignStore>());
        assetManager.refreshAll();
        
        // Both task queues are bound to the SDK controller's handler
        taskQueue = new DelayedTaskQueue(sdkController.getHandler());
        secondaryTaskQueue = new DelayedTaskQueue(sdkController.getHandler());

        actionThrottle = new ActionThrottle(adContext, eventDispatcher);
        // Without an active config the throttle keeps its own default interval until
        // onServingConfigChanged or the config update callback sets one.
        if (adContext.getActiveConfig() != null) {
            actionThrottle.setIntervalMillis(adContext.getActiveConfig().getIntervalMillis());
        }

        assetManager.setLoadCallback(taskQueue);
        assetManager.setEventHandler(secondaryTaskQueue);

        // Registering this makes onEvent receive the three types in subscribedEvents; the other
        // handlers declare their own types.
        eventDispatcher.addHandler(adContext);
        eventDispatcher.addHandler(this);
        eventDispatcher.addHandler(sdkController);
        eventDispatcher.addHandler(assetManager);

        adScheduler = new AdScheduler(context);
        // Applies the scheduler's enabled state and scan depth from adContext; later config
        // changes reapply them from the serving config.
        applyScheduler(adContext.isSchedulerEnabled(), adContext.getScanDepth());

        try {
            int networkType = NetworkType2.getCurrentType(context);
            Logger4.debug("Update network status [%s]", new Object[]{NetworkType2.getTypeName(networkType)});
            // A network type of 0 sends no event; any other type is announced as NETWORK_CHANGED
            // with its numeric type.
            if (networkType != 0) {
                Bundle b = new Bundle();
                b.putInt("type", EventType.NETWORK_CHANGED.ordinal());
                b.putInt("network_type", networkType);
                eventDispatcher.dispatch(b);
            }
        } catch (Exception e) {}

        // The tracker gets its own main-thread handler that also holds the dispatcher; the resume
        // and pause session hooks are left empty.
        foregroundTracker = new AppForegroundTracker(new MainHandler(context.getMainLooper(), eventDispatcher), new AppStateListener() {
            @Override
            public void onSessionStart() {
                if(eventDispatcher != null) {
                    Bundle b = new Bundle();
                    b.putInt("type", EventType.SESSION_START.ordinal());
                    eventDispatcher.dispatch(b);
                }
            }

            @Override
            public void onSessionEnd(int engagedTime) {
                if (eventDispatcher != null) {
                    Bundle b = new Bundle();
                    b.putInt("type", EventType.SESSION_END.ordinal());
                    // SessionHandler reports the engaged time of the session under "duration".
                    b.putInt("duration", engagedTime);
                    eventDispatcher.dispatch(b);
                }
            }

            @Override
            public void onSessionResume() {
            }

            @Override
            public void onSessionPause() {
            }
        });

        // SDK_INIT is sent only after all handlers are registered and the foreground tracker
        // exists.
        Bundle b = new Bundle();
        b.putInt("type", EventType.SDK_INIT.ordinal());
        eventDispatcher.dispatch(b);

        // A single-thread executor, so impression and click notifications reach the listener one
        // at a time in submission order.
        executor = Executors.newSingleThreadExecutor();

        viewWrapper = new ViewWrapper(AppSettings.debugMode, context);
        viewWrapper.init(context, adContext, eventDispatcher);

        // handledCampaigns stays null until this point, which is why isAdDisplayable and
        // notifyAttached check initialization before touching it.
        handledCampaigns = new HashSet<>();

        // Announces an existing ad list at start-up in the same way the config update callback
        // does after a change.
        if(adContext.hasAdList()) {
            Bundle bundle2 = new Bundle();
            bundle2.putInt("type", EventType.DATA_ADLIST_CHANGED.ordinal());
            eventDispatcher.dispatch(bundle2);
        }

        deviceStateReceiver = new DeviceStateReceiver(this);
        deviceStateReceiver.register();

        // Set initialized flag before flushing pending callbacks
        initialized = true;

        // Flush any callbacks that were queued while the manager was not yet initialized
        handler.post(new Runnable() {
            @Override
            public void run() {
                flushPendingCallbacks();
            }
        });
    }

    /**
     * The play-services check runs once and its result is cached in networkState. Network use is
     * allowed when adContext permits tracking, or when services are unavailable (state 2). For
     * example, with services present and tracking disallowed the state becomes 1 and this returns
     * false. It also returns false before adContext exists or when any step throws.
     */
    public boolean isNetworkAllowed()
    {
        boolean allow = false;
        try {
            if (adContext != null) {
                if (networkState == 0) {
                    if (AdvertisingIdFetcher.isPlayServicesAvailable(context)) {
                        networkState = 1;
                    } else  {
                        networkState = 2;
                    }
                }

                if (adContext.isTrackingAllowed() || networkState == 2) {
                    allow = true;
                }
            }

        } catch (Throwable t) {
            Logger4.error(t);
        }

        return allow;
    }

    /**
     * Does nothing before initialization, so queued callbacks stay in the list until the flush
     * that initRuntime posts. After that, each callback is posted to the main handler and
     * re-checks enabled when it runs, so a shutdown between queueing and running skips it.
     */
    final void flushPendingCallbacks()
    {
        try
        {
            if (!initialized) {
                return;
            }

            List<SimpleCallback> callbacks;

            // copy a list on locked status
            synchronized (pendingLock) {
                // Swapping the list under the lock means callbacks added during the flush land in
                // the new list and get their own flush, so none is lost or run twice.
                callbacks = pendingCallbacks;
                pendingCallbacks = new ArrayList<SimpleCallback>();
            }

            // The swap already happened, so an empty list is simply dropped.
            if (callbacks.size() == 0) {
                return;
            }

            if (AppSettings.debugMode) {
                Logger4.warn("flush " + callbacks.size());
            }

            Iterator<SimpleCallback> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                final SimpleCallback callback = iterator.next();

                // Each callback is posted separately, in list order, so a Throwable from one is
                // logged without stopping the others.
                handler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     try {
                                         if (!enabled) {
                                             return;
                                         }
                                         callback.onComplete();

                                     } catch (Throwable t) {
                                         Logger4.error(t);
                                     }
                                 }
                             }

                );
            }

        } catch (Throwable t) {
            Logger4.error(t);
        }
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Queues the callback and always posts a flush; before initialization that flush returns at
     * once and the callback waits for the flush posted by initRuntime.
     */
    public void addCallback(final SimpleCallback callback)
    {
        synchronized (pendingLock) {
            pendingCallbacks.add(callback);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                flushPendingCallbacks();
            }
        });
    }

    /**
     * initMode is stored even before initialization, so an initRuntime that has not started yet
     * reads the new value; once initialized, the mode is also forwarded to adContext.
     */
    private synchronized void setMode(boolean nativeMode)
    {
        initMode = nativeMode ? 1 : 0;
        if (!enabled || !isInitialized() || adContext == null) {
            return;
        }

        adContext.setMode(nativeMode);
    }

    private Map<String, AdViewTracker> viewTrackers = new HashMap<String, AdViewTracker>();

    private AdTag adTag = null;

    private ConsentManager consentManager = null;
    private FrequencyCapStore frequencyCaps = null;
    /**
     * Created lazily by addActivityListener; the soft references let the runtime clear listeners
     * when memory runs low.
     */
    Set<SoftReference<ActivityStatusListener>> activityListeners = null;
    /**
     * Kept so unregisterLifecycle can remove the exact instance that was registered.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    /**
     * Runs on the main handler: if init still has not succeeded it counts a retry and validates
     * again on a new thread, rescheduling itself 120 seconds later on failure. Once initialized it
     * does nothing, which ends the loop. Unlike the constructor's path, this path does not log the
     * integration error.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!initialized) {
                    retryCount++;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (validateSetup()) {
                                    initRuntime(initMode);

                                } else {
                                    handler.postDelayed(timeoutRunnable, 120 * 1000);

                                }

                            } catch (Throwable t) {
                                Logger4.error(t);
                            }

                        }
                    }).start();

                }

            } catch (Throwable t) {
                Logger4.error(t);
            }

        }
    };

    /**
     * Reapplies the throttle interval and the scheduler settings from the active config; with no
     * active config, nothing changes.
     */
    private void onServingConfigChanged()
    {
        ServingConfig activeConfig = getActiveAd();
        if (activeConfig != null) {
            actionThrottle.setIntervalMillis(activeConfig.getIntervalMillis());
            applyScheduler(activeConfig.isSchedulerEnabled(), activeConfig.getScanDepth());
        }
    }

    /**
     * Events are ignored while the manager is disabled or not initialized; any Throwable,
     * including a bad type index, is caught and logged.
     */
    @Override
    public void onEvent(Bundle bundle) {
        try {
            if ( !enabled || !isInitialized() ) {
                return;
            }

            // The int in "type" is an EventType ordinal; an out-of-range value throws and falls
            // through to the catch below.
            EventType type = EventType.values()[bundle.getInt("type")];
            if (type == EventType.DATA_SERVING_CFG_CHANGED) {
                onServingConfigChanged();

            } else if(type == EventType.SDK_ERROR) {
                if (adContext == null || adContext.getActiveConfig() == null) {
                    return;
                }
                final double MIN_RATE = 0.0;
                final double MAX_RATE = 1.0;
                // Gives a uniform value in [0, 1). Errors are reported when it is below the
                // configured rate: rate 0.25 reports about a quarter of errors, 0 reports none,
                // and 1 reports all of them, because nextDouble never reaches 1.
                double rate = MIN_RATE + (new Random().nextDouble() * (MAX_RATE - MIN_RATE));

                if (rate < adContext.getActiveConfig().getErrorReportRate()) {
                    // Missing keys become empty strings; the stack list may be null and is passed
                    // on as is.
                    String message = bundle.getString("error_message", "");
                    String reason = bundle.getString("error_reason", "");
                    ArrayList<String> stacktrace = bundle.getStringArrayList("error_stack");
                    AnalyticsReporter reporter = sdkController.getReporter();
                    reporter.report(reason, message, stacktrace);
                }

            } else if(type == EventType.SDK_SHUT_DOWN){
                // After this, every check of enabled fails, so public calls and already queued
                // callbacks stop taking effect.
                enabled = false;
                sdkController.markShutdown();

            }

        } catch (Throwable t) {
            Logger4.error(t);
        }

    }

    @Override
    public List<EventType> getEventTypes() {
        // Returns a fixed-size list backed by the subscribedEvents array.
        return Arrays.asList(subscribedEvents);
    }

    /**
     * The only event types this manager handles in onEvent.
     */
    private final EventType[] subscribedEvents = { EventType.DATA_SERVING_CFG_CHANGED,
                                                   EventType.SDK_ERROR,
                                                   EventType.SDK_SHUT_DOWN
                                                 };

    /**
     * Returns enabled and also sets it as a side effect. The checks run in order: API level 14 and
     * a non-null context, then the integration check, then storage availability. Only an
     * integration failure clears configValid. The constructor's thread and each retry from
     * timeoutRunnable call this.
     */
    final boolean validateSetup()
    {
        if (Build.VERSION.SDK_INT < 14 || context == null) {
            enabled = false;
            // do nothing and return false if the build version is not available for SDK
            return false;
        }

        enabled = deviceInfo.isIntegrationValid(context);
        if( enabled ) {
            enabled = SdkStorage.getInstance(context).isStorageAvailable();
            if( !enabled ) {
                Logger4.warn("the Storage is not available");

            }

        } else {
            Logger4.warn("the integrate setting is not valid");
            configValid = false;

        }

        return enabled;
    }

    public AdContext getAdContext()
    {
        return adContext;
    }

    public RequestParams2 getRequestParams()
    {
        return adContext.getRequestParams();
    }

    /**
     * Returns 0 until the runtime is up; after that, the time comes from the clock taken from
     * adContext in initRuntime.
     */
    public long getCurrentTime() {
        if ( !enabled || !isInitialized() ) {
            return 0;
        }
        return clock.now();

    }

    /**
     * Set the active placement
     * @param placement
     */
    public void setActivePlacement( final String placement )
    {
        // A null placement is ignored rather than queued.
        if (!enabled || placement == null) { return; }

        // The queued callback calls this same method again after initialization, which then takes
        // the else branch.
        if (!isInitialized()) {
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    setActivePlacement(placement);
                }
            });

        } else {
            // Wrapping the single name lets a placement set before initialization reach
            // setActivePlacements, which on its own drops calls made before init.
            setActivePlacements(new String[]{placement});

        }
    }

    /**
     * Set the active placements
     * @param placements the placements to activate
     */
    public void setActivePlacements( final String[] placements )
    {
        // Before initialization the call returns here, so it is dropped rather than queued.
        if (!enabled || !isInitialized()) {
            return;
        }

        if (placements == null) {
            Logger4.log(AppSettings.apiName, "Set active placements incorrect", new Object[0]);
            return;

        } else if (!isInitialized()) {
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    setActivePlacements(placements);
                }
            });
            return;
        }

        // Sends ACTIVE_PLACEMENT with the whole array under "placement".
        Logger4.log(AppSettings.apiName, "Set active placements: %s", new Object[]{Arrays.toString(placements)});
        Bundle b = new Bundle();
        b.putInt("type", EventType.ACTIVE_PLACEMENT.ordinal());
        b.putStringArray("placement", placements);
        eventDispatcher.dispatch(b);
    }

    /**
     * Called by the registered lifecycle callbacks and publicly; before initialization the resume
     * is queued so the foreground tracker still sees it.
     */
    public void onActivityResume()
    {
        if (!enabled) return;

        if (!isInitialized()) {
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    onActivityResume();
                }
            });

        } else {
            foregroundTracker.onActivityResume();
        }
    }

    /**
     * Mirrors onActivityResume: a pause before initialization is queued and replayed in order
     * after it.
     */
    public void onActivityPause()
    {
        if (!enabled) {
            return;
        }

        if (!isInitialized()) {
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    onActivityPause();
                }
            });

        } else {
            foregroundTracker.onActivityPause();
        }
    }

    /**
     * False when the manager is disabled, not initialized or has no active config. Otherwise an
     * existing ad list alone gives true, and only without one does the config's interstitial flag
     * decide.
     */
    public boolean hasInterstitial()
    {
        return (!enabled || !isInitialized() || adContext.getActiveConfig() == null ? false :
                (adContext.hasAdList() ? true : adContext.getActiveConfig().hasInterstitial() ));
    }

    /**
     * Stored without any enabled or initialization check.
     */
    public void setPrimary(Object pub) { primary = pub; }

    public Object getPrimary()
    {
        return primary;
    }

    /**
     * When the manager is not running, the object is not stored; its public no-argument
     * onInterstitialDismissed is called reflectively so the caller hears back at once. If that
     * method is missing, the exception is logged and the object is still not stored.
     */
    public void setSecondary(Object pub) {
        try {
            if (!enabled || !isInitialized()) {
                // call back if child view is passed to the SDK
                if (pub != null) {
                    Method m = pub.getClass().getMethod("onInterstitialDismissed");
                    m.invoke(pub);
                }
                return;
            }

        } catch (Throwable t) {
            Logger4.error(t);
            return;

        }
        this.secondary = pub;
        return;
    }

    /**
     * Clears the stored object only when the same instance is passed (reference equality); a null
     * or different object leaves it in place.
     */
    public void clearSecondary(Object pub) {
        if (secondary == null) {
            return;
        }

        if (pub == null) {
            return;
        }

        if (secondary == pub) {
            secondary = null;
        }

    }

    public Object getSecondary() { return this.secondary; }

    /**
     * The group lookup returns null for a null name; the group and the name are then both passed
     * to the active config.
     */
    public AdGroupConfig getAdGroupConfig(final String placementName) {
        AdGroupConfig ret = null;

        if (!enabled || !isInitialized()) {
            return ret;
        }

        PlacementGroup group = getPlacementGroup(placementName);

        if (adContext != null &&
            adContext.getActiveConfig() != null) {
            ret = adContext.getActiveConfig().getAdGroupConfig(group, placementName);
        }

        return ret;
    }

    /**
     * Null when the manager is not running, when no group config matches, or when the config has
     * no ad rule.
     */
    public List<CEAdBreak> getAdBreaks(final String placementName)
    {
        List<CEAdBreak> ret = null;
        if (!enabled || !isInitialized()) {
            return ret;
        }

        AdGroupConfig adGroupConfig = getAdGroupConfig(placementName);
        if (adGroupConfig != null && adGroupConfig.getAdRule() != null) {
            ret = adGroupConfig.getAdRule().getAdBreaks();
        }
        return ret;
    }

    /**
     * The queued callback holds a strong reference to the activity until the flush after
     * initialization runs.
     */
    public void attachActivity(final Activity activity)
    {
        if(!enabled || activity == null) {
            return;
        }
        if( !isInitialized() ) {
            addCallback(new SimpleCallback() {
                public void onComplete() {
                    attachActivity(activity);
                }
            });
            return;
        } else {
            viewWrapper.attach(activity, adContext, eventDispatcher);
        }
    }

    /**
     * Only IMPRESSION and CLICK produce a notification, and both run on the single-thread
     * executor, not on the caller's thread. A click carries the URL from the trigger response, or
     * null when there is no response.
     */
    private void notifyAdListener(int adId, EventType2 triggerType, TriggerResponse response)
    {
        ADEventListener listener;
        if (eventListenerRef != null) {
            listener = eventListenerRef.get();
        } else {
            listener = null;
        }

        if (listener != null) {
            switch (triggerType) {
                case IMPRESSION:
                    executor.execute(new AdImpressionRunnable(this, listener, adId));
                    break;
                case CLICK:
                {
                    String url = response != null ? response.a() : null;
                    executor.execute(new AdClickRunnable(this, listener, adId, url));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Overwrites the request's allowed campaign ids with the current active placements before the
     * throttle records it; the request and its campaign must be non-null.
     */
    public void recordTrigger(final String trackingToken, final TriggerRequest request)
    {
        if (!enabled || !isInitialized()) {
            return;
        }
        if (adContext != null) {
            request.allowedCampaignIds = adContext.getActivePlacements();
        }

        actionThrottle.recordTrigger(trackingToken, request);
        notifyAdListener(request.campaign.getAdId(), request.triggerType, request.campaign.getTriggerResponse(request.triggerKey, request.triggerType));
    }

    public void dispatchTracking(String s, String s1, boolean flag, AdData2 ed,
                                 int i, int j, int k, int l, long ctd, int ii, int ai,
                                 long al, long atd, int ai1, long l3, InternalRequestInfo info)
    {
        if (!enabled || !isInitialized()) {
            return;
        }

        // TrackingParams packs every argument into the event bundle, so this method only adds the
        // running check.
        Bundle bundle = TrackingParams.build(s, s1, flag, ed, i, j, k,
                                         l, ctd, ii, ai, al, atd, ai1, l3, info);
        eventDispatcher.dispatch(bundle);
    }

    /**
     * The test mode the app set for the SDK (TEST_MODE in its default preferences); false before
     * initialization.
     */
    public boolean isTestMode()
    {
        return enabled && isInitialized() && adContext != null && adContext.isTestMode();
    }

    public String generateId()
    {
        return StringUtils2.randomId();
    }

    public long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public String getDeviceId()
    {
        // Falls back to a fixed string until initModules has created the controller, and uses the
        // controller's session id after that.
        return (sdkController == null ? "0000000001" : sdkController.getSessionId());
    }

    public int getDelay(final String trackingToken)
    {
        // Returns 1 before the controller exists, and otherwise the controller's use count for the
        // token.
        return (sdkController == null ? 1 : sdkController.countUse(trackingToken));
    }

    /**
     * Always returns the token it was given. eclapseTime must come from
     * SystemClock.elapsedRealtime: started at 10,000 and reported at 10,350, the event carries
     * elapsed_time 350 ms.
     */
    public String reportAdRequest(String appSessionId, String placement, int place,
                                  int result, long eclapseTime, int serial,
                                  String adBreaks, long ctd, int seqNo,
                                  int adBreakType, long adBreakValue, InternalRequestInfo info)
    {
        if (!enabled || !isInitialized()) {
            return appSessionId;
        }

        if (eventDispatcher != null) {
            Bundle b = new Bundle();

            b.putInt("type", EventType.AD_REQUEST.ordinal());
            b.putString("placement", placement);
            b.putInt("place", place);
            b.putString("token", appSessionId);
            b.putInt("result", result);
            b.putLong("elapsed_time", SystemClock.elapsedRealtime() - eclapseTime);
            b.putInt("serial_no", serial);
            // The adBreaks argument is sent under the "app_session" key.
            b.putString("app_session", adBreaks);
            b.putLong("app_req_token", ctd);
            b.putInt("seq_no", seqNo);
            b.putInt("ad_break_type", adBreakType);
            b.putLong("ad_break_value", adBreakValue);
            b.putParcelable("request_info", info);

            eventDispatcher.dispatch(b);
        }
        return appSessionId;
    }

    /**
     * Wraps the public RequestInfo with the placement and the current active placements before
     * reporting.
     */
    public void reportAppRequest( final long token, final String placement, final String adBreaks,
                                  final long ctd, final int result, final RequestInfo requestInfo)
    {
        if (!enabled || !isInitialized() || adContext == null) {
            return;
        }
        reportAppRequestInternal(token, placement, adBreaks, ctd, result,
                new InternalRequestInfo(placement, adContext.getActivePlacements(), requestInfo));
    }

    /**
     * Also callable directly with an already built InternalRequestInfo; it has its own
     * initialization and dispatcher checks.
     */
    public void reportAppRequestInternal( final long token, final String placement, final String adBreaks,
                                          final long ctd, final int result, final InternalRequestInfo requestInfo)
    {
        if (!isInitialized()) {
            return;
        }
        if (!enabled || eventDispatcher == null) {
            return;
        }

        Bundle b = new Bundle();
        b.putInt("type", EventType.APP_REQUEST.ordinal());
        b.putLong("app_req_token", token);
        b.putString("placement", placement);
        b.putString("ad_breaks", adBreaks);
        b.putLong("ctd", ctd);
        b.putInt("code", result);
        b.putParcelable("request_info", requestInfo);

        eventDispatcher.dispatch(b);
    }

    /**
     * Queued before initialization; afterwards it only dispatches TASK_BACKGROUND_FETCH for the
     * handlers to act on.
     */
    public void requestBackgroundFetch()
    {
        if( !enabled ) {
            return;
        }

        if (!isInitialized()) {
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    requestBackgroundFetch();
                }
            });
            return;
        }

        Bundle b = new Bundle();
        b.putInt("type", EventType.TASK_BACKGROUND_FETCH.ordinal());
        eventDispatcher.dispatch(b);
    }

    /**
     * Null while the manager is disabled or not initialized, even though the field may already be
     * set.
     */
    public BitmapCache2 getBitmapCache()
    {
        return (enabled && isInitialized() ? bitmapCache : null);

    }

    public AssetManager getAssetManager()
    {
        return assetManager;
    }

    /**
     * Null for a null name or when the manager is not running; otherwise adContext resolves the
     * group.
     */
    public PlacementGroup getPlacementGroup(String name)
    {
        return (enabled && isInitialized() && name != null ? adContext.getPlacementGroup(name) : null);
    }


    public VideoPlayer getVideoPlayer()
    {
        return videoPlayer;
    }

    public boolean isSdkReady()
    {
        return ready;
    }

    public void markReady()
    {
        ready = true;
    }

    /**
     * Returns "NONE" until the runtime is up.
     */
    public String getAdState()
    {
        return (enabled && isInitialized() ? adContext.getAdState() : "NONE");
    }

    public void cleanupAds()
    {
        if ( !enabled || !isInitialized()) {
            return;
        }
        adContext.cleanup();
    }

    public boolean isAudienceTargeted()
    {
        return (enabled && isInitialized() ? adContext.hasAdList() : false);
    }

    /**
     * adScheduler must already exist; initRuntime creates it just before the first call, and
     * config changes call this again.
     */
    private void applyScheduler(boolean enable, int scanDepth) {
        adScheduler.setEnabled(context, enable);
        adScheduler.setScanDepth(scanDepth);
    }

    /**
     * Returns false, meaning serving is not disabled, when the manager is not running or the
     * controller is missing; otherwise the controller's phase decides.
     */
    public boolean isAdServingDisabled()
    {
        if (!enabled ||
            !isInitialized() ||
            sdkController == null) {
            return false;
        }
        return sdkController.isPhaseActive();

    }

    public boolean isDisabled()
    {
        return !enabled;
    }

    /**
     * Queued before initialization. Afterwards nothing happens when the size already matches: a
     * cache with maximum 50 asked for 50 is left as is, with no log. A different size is stored in
     * adContext first and then applied to the live cache.
     */
    public void setBitmapCacheSize(final int capacity)
    {
        if (!enabled) {
            return;
        }

        if (!isInitialized()) {
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    setBitmapCacheSize(capacity);
                }
            });

        } else if (bitmapCache.getMaxSize() != capacity) {
            adContext.setBitmapCacheSize(capacity);
            bitmapCache.resize(capacity);
            Logger4.log(AppSettings.apiName, "Maximum bitmap cache size: %s", new Object[]{String.valueOf(capacity)});
        }

    }

    public void setAudienceTargeting(final List<String> tags)
    {
        if (!enabled) {
            return;
        }

        if (!isInitialized()) {

            // Copied before queuing so later changes to the caller's list do not alter what is
            // applied after initialization.
            final ArrayList<String> copy = (tags != null ? new ArrayList<String>(tags) : null);
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    setAudienceTargeting(copy);
                }
            });

        } else if (adContext != null) {
            // A null or empty list is still passed to adContext; only the log message differs.
            adContext.setAudienceTags(tags);

            if (tags == null || tags.size() == 0) {
                Logger4.log(AppSettings.apiName, "Audience targeting is empty", new Object[0]);
            } else {
                StringBuilder builder = new StringBuilder();
                for (String tag : tags) {
                    builder.append(tag).append(",");
                }
                // Drops the trailing comma: tags ["a", "b"] build "a,b," and log as "a,b".
                builder.setLength(builder.length() - 1);
                String message = String.format("AudienceTargeting : set [%s]", builder.toString());
                Logger4.log(AppSettings.apiName, message, new Object[0]);
            }
        }
    }

    public boolean checkFlag(String flag, String adId)
    {
        // Skips the initialization check and relies on sdkController being null until initModules
        // runs.
        return (enabled && sdkController != null ? sdkController.checkFlag(flag, adId) : false);
    }

    public String getAppId() {
        return (isInitialized() && adContext != null ? adContext.getAppId() : null);
    }

    public void setPrimaryListener(final Object pub)
    {
        if (!enabled) {
            return;
        }

        if (!isInitialized()) {
            // A weak reference, so the queued callback does not keep the listener alive; if it is
            // collected first, null is passed after initialization.
            final WeakReference<Object> ref = new WeakReference<Object>(pub);
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    setPrimaryListener(ref.get());
                }
            });
            return;

        }
        sdkController.setPrimary(pub);
    }

    public void notifyAttached(final boolean attached, final AdData2 ed)
    {
        if (!enabled) {
            return;
        }

        if (!isInitialized()) {
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    notifyAttached(attached, ed);
                }
            });
            return;
        }
        // Runs only after initialization, so handledCampaigns and eventDispatcher exist by the
        // time it is reached.
        updateAttachState(attached, ed);
    }

    /**
     * Sends AD_VIEW_ATTACHED_TO_WINDOW_STATE with result 1 or 0, then records the campaign as
     * attached or removes it, which changes what isAdDisplayable reports.
     */
    final void updateAttachState(final boolean attached, final AdData2 ed)
    {
        Bundle b = new Bundle();
        b.putInt("type", EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE.ordinal());
        b.putInt("adid", ed.getAdId());
        b.putString("campaign_id", ed.getCampaignId());
        b.putInt("result", attached ? 1 : 0);
        eventDispatcher.dispatch(b);

        if (attached) {
            handledCampaigns.add(ed.getCampaignId());
        } else {
            handledCampaigns.remove(ed.getCampaignId());
        }
    }

    /**
     * An attached campaign counts as displayable at once. Any other campaign needs a profile whose
     * state equals CreativeState.READY and media files that MediaFiles reports ready.
     */
    public boolean isAdDisplayable(final AdData2 ed)
    {
        if (!enabled) {
            return false;
        }

        if (!isInitialized()) {
            return false;
        }
        boolean ret = true;

        if (!handledCampaigns.contains(ed.getCampaignId())) {
            AdStatus profile = sdkController.getProfileChecker().getAdStatus(ed.getCampaignId());
            ret = (profile != null && profile.state == CreativeState.READY.ordinal() &&
                   MediaFiles.isReady(sdkController.getContext(), ed.getMediaFiles()));
        }
        return ret;
    }

    public JSONObject getSdkInfo()
    {
        // Returned empty when the manager is not running; device_id is added only when adContext
        // exists, and a JSON failure is logged while keeping the keys added so far.
        JSONObject sdkInfo = new JSONObject();
        if (!enabled) {
            return sdkInfo;
        }

        if (!isInitialized()) {
            return sdkInfo;
        }

        try {
            sdkInfo.put("sdk_version", DeviceInfo5.getSdkVersion());
            sdkInfo.put("os_version", DeviceInfo5.getOsVersion());
            if (adContext != null) {
                sdkInfo.put("device_id", adContext.getDeviceId());
            }
        } catch (Exception ex) {
            Logger4.error(ex);
        }
        return sdkInfo;
    }

    public void preloadRequests( final RequestInfo[] reqInfos, final int delay) {
        if (!enabled) {
            return;
        }

        if (reqInfos == null) {
            Logger4.log(AppSettings.apiName, "Preload param incorrect!!", new Object[0]);
            return;
        }

        // Each public request is wrapped with its placement and the active placements, which are
        // null before initialization, and gets a preload count of 1.
        InternalRequestInfo[] intReqInfos = new InternalRequestInfo[reqInfos.length];
        for (int i = 0; i < reqInfos.length; i++) {
            intReqInfos[i] = new InternalRequestInfo(reqInfos[i].getPlacement(),
                    getActivePlacements(), reqInfos[i]);
            intReqInfos[i].setPreloadCount(1);
        }

        preload(intReqInfos, delay);
    }

    /**
     * Queued before initialization; afterwards the whole array goes out in one PRELOAD event.
     */
    public void preload( final InternalRequestInfo[] reqInfos, final int delay )
    {
        if (!enabled) {
            return;
        }

        if (reqInfos == null) {
            Logger4.log(AppSettings.apiName, "Preload param incorrect!!", new Object[0]);
            return;

        } else if (!isInitialized()) {
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    preload(reqInfos, delay);
                }
            });

        } else {
            Bundle b = new Bundle();
            b.putInt("type", EventType.PRELOAD.ordinal());
            b.putParcelableArray("request_info", reqInfos);
            // The delay argument is sent under the "is_internal" key.
            b.putInt("is_internal", delay);
            eventDispatcher.dispatch(b);
        }
    }

    public AdScheduler getAdConfig()
    {
        return adScheduler;
    }

    public boolean canServe()
    {
        // False whenever the manager is not running or adContext is missing.
        return (enabled && isInitialized() && adContext != null ? adContext.canServe() : false);
    }

    public void setSecondaryListener(final Object secondary) {
        if (!enabled) {
            return;
        }

        if (!isInitialized()) {

            // Weak for the same reason as in setPrimaryListener: a collected object becomes null
            // when the queued call replays.
            final WeakReference<Object> ref = new WeakReference<Object>(secondary);
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    setSecondaryListener(ref.get());
                }
            });

            return;
        }

        sdkController.setSecondary(secondary);
    }

    /**
     * Returns the tracker for the key and empties the whole map, not just that entry; an absent
     * key returns null and leaves the map unchanged.
     */
    public AdViewTracker takeViewTracker( final String s) {
        AdViewTracker ret = null;

        if (viewTrackers.containsKey(s)) {
            ret = viewTrackers.get(s);
            viewTrackers.clear();
        }

        return ret;
    }

    /**
     * Builds the fetch, download and controller modules and wires them together. updateCallback is
     * shared by ConfigUpdater and prefetchScheduler and reapplies the scheduler, the throttle
     * interval and the ad list event. It reads actionThrottle, which initRuntime assigns only
     * after this method returns.
     */
    private void initModules()
    {
        FetchPolicy filter = new FetchPolicy();
        ExecutorService exec = createExecutor();
        RequestSender requestSender = new RequestSender(exec, adContext);
        AnalyticsReporter session = new AnalyticsReporter();
        PrefetchScheduler scheduler = new PrefetchScheduler();
        scheduler.setDebug(AppSettings.debugMode);

        // Cache sizes from the active config, or defaults when there is none
        long bitmapCacheSize = 300 * 1024 * 1024;
        long diskCacheSize = 50 * 1024 * 1024;
        if (adContext.getActiveConfig() != null) {
            bitmapCacheSize = adContext.getActiveConfig().getBitmapCacheBytes();
            diskCacheSize = adContext.getActiveConfig().getDiskCacheBytes();
        }

        AssetDownloader downloader = new AssetDownloader(context,
                bitmapCacheSize, diskCacheSize, adContext, Executors.newSingleThreadExecutor());
        DownloadStrategyState state = new DownloadStrategyState(eventDispatcher);
        
        final SimpleCallback updateCallback = new SimpleCallback() {
            @Override
            public void onComplete() {
                applyScheduler(adContext.isSchedulerEnabled(), adContext.getScanDepth());
                actionThrottle.setIntervalMillis(adContext.getActiveConfig().getIntervalMillis());
                if(adContext.hasAdList()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", EventType.DATA_ADLIST_CHANGED.ordinal());
                    eventDispatcher.dispatch(bundle);
                }
            }
        };
        
        // The updater is created before the controller exists and gets it later through setEnv,
        // since each needs the other.
        ConfigUpdater updater = new ConfigUpdater(adContext, updateCallback);
        downloadDispatcher = new DownloadDispatcher(AppSettings.debugMode, context,
                downloader, adRepository, eventDispatcher, new DedupResolver(AppSettings.debugMode),
                new WaterfallResolver(AppSettings.debugMode));

        downloadDispatcher.setTimer(scheduler);

        this.fetchNames = new FetchNames(AppSettings.debugMode,
                adContext.getActiveConfig(),
                adRepository.getStorage(),
                adRepository);
        
        prefetchScheduler = new PrefetchScheduler2();
        prefetchScheduler.setDebug(AppSettings.debugMode);
        prefetchScheduler.setContext(context);
        prefetchScheduler.setMetrics(eventDispatcher);
        prefetchScheduler.setRepository(adRepository);
        prefetchScheduler.setSelector(filter);
        prefetchScheduler.setDispatcher(scheduler);
        prefetchScheduler.setDownloader(downloader);
        prefetchScheduler.setStrategy(state);
        prefetchScheduler.setEventListener(updateCallback);
        prefetchScheduler.setFetchNames(fetchNames);
        prefetchScheduler.setConsumer(downloadDispatcher);

        // The executor from createExecutor is shared between the controller and the RequestSender.
        sdkController = new SdkController(context, eventDispatcher, adContext,
                adRepository, prefetchScheduler, updater, exec, session,
                requestSender, downloader, state);
        updater.setEnv(sdkController);

        // These listeners can only be attached after the controller and the reporter exist.
        adRepository.setAdListener(sdkController);
        adRepository.setContextSource(sdkController.getAppSource());
        adRepository.setViewListener(session);
        adRepository.setRequestListener(requestSender);
    }

    /**
     * With n processors the pool has 2n + 1 core threads and a maximum of 4n + 1; for 4 CPUs that
     * is 9 and 17. Because the LinkedBlockingQueue is unbounded, tasks wait in the queue once core
     * threads are busy instead of adding threads. Idle core threads also end after 60 seconds.
     */
    private ExecutorService createExecutor()
    {
        int cpus = Runtime.getRuntime().availableProcessors();
        final int core = cpus * 2 + 1;
        final int count = cpus * 2 * 2 + 1;
        ThreadPoolExecutor ret = new ThreadPoolExecutor(core, count, 60, TimeUnit.SECONDS,
                                                        new LinkedBlockingQueue<Runnable>());
        ret.allowCoreThreadTimeOut(true);
        return ret;

    }

    public boolean hasPlayableAd(final RequestInfo info)
    {
        if (!enabled) {
            return false;
        }

        boolean ret = false;
        // False unless the manager is running and has an asset manager and adContext, and the
        // request names a placement.
        if (isInitialized() && assetManager != null && adContext != null && info != null && info.getPlacement() != null) {
            final String placement = info.getPlacement();
            PlacementGroup group = adContext.getPlacementGroup(placement);
            if (group != null) {
                InternalRequestInfo intInfo = new InternalRequestInfo(placement,
                        adContext.getActivePlacements(), info);
                intInfo.setPlacementGroupName(group.getName());
                // True only when the asset manager can build a request with at least one entry for
                // the placement's group.
                if (group != null &&
                    assetManager.buildRequest(intInfo, null).count() > 0) {
                    ret = true;
                }

            }

        }
        return ret;
    }

    /**
     * Each call wraps the listener in a new SoftReference; references compare by identity, so
     * adding the same listener twice stores two entries.
     */
    public void addActivityListener(ActivityStatusListener listener)
    {
        if (!enabled) {
            return;
        }
        if (!isInitialized()) {
            return;
        }

        if (listener == null) {
            return;
        }

        if (activityListeners == null) {
            activityListeners = new HashSet<SoftReference<ActivityStatusListener>>();

        }

        activityListeners.add(new SoftReference<ActivityStatusListener>(listener));

    }

    /**
     * Does not check enabled; it only needs initialization and both an active and a serving
     * config.
     */
    public boolean isAdReady()
    {
        return (isInitialized() && adContext != null &&
                adContext.getActiveConfig() != null &&
                adContext.getServingConfig() != null);
    }

    public List<String> getActivePlacements()
    {
        return (isInitialized() && adContext != null ? adContext.getActivePlacements() : null);
    }

    /**
     * Queued before initialization; afterwards the lifecycle callbacks come off only if ctx is the
     * Application they were registered on.
     */
    public void releaseContext(final Context ctx)
    {

        if (!enabled) {
            return;
        }

        if (!isInitialized()) {
            addCallback(new SimpleCallback() {
                @Override
                public void onComplete() {
                    releaseContext(ctx);
                }
            });
            return;

        } else {
            unregisterLifecycle(ctx);
        }
    }

    /**
     * Called from the constructor with the application context; on API levels below 14, or when
     * the context is not an Application, it only logs and no session tracking is registered.
     */
    private void registerLifecycle(final Context ctx) {
        if (!apiAtLeast14 || !(ctx instanceof Application)) {
            Logger4.log(AppSettings.apiName, "register lifecycle failed, current os version: %s, is application context: %s",
                    new Object[]{String.valueOf(Build.VERSION.SDK_INT), Boolean.valueOf(ctx instanceof Application)});
            return;
        }

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                // Resumes and pauses of the app's activities drive the foreground tracker, which
                // starts and ends the SDK's sessions.
                onActivityResume();
            }

            @Override
            public void onActivityStopped(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityPaused(Activity activity) {
                // Tells the foreground tracker first, then dispatches ACTIVITY_PAUSE with the
                // class's canonical name, which Java gives as null for anonymous or local classes.
                onActivityPause();
                if(eventDispatcher != null) {
                    Bundle b = new Bundle();
                    b.putInt("type", EventType.ACTIVITY_PAUSE.ordinal());
                    b.putString("activity", activity.getClass().getCanonicalName());
                    eventDispatcher.dispatch(b);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroy events go straight to the dispatcher and do not touch the foreground
                // tracker.
                if(eventDispatcher != null) {
                    Bundle b = new Bundle();
                    b.putInt("type", EventType.ACTIVITY_DESTROY.ordinal());
                    b.putString("activity", activity.getClass().getCanonicalName());
                    eventDispatcher.dispatch(b);
                }
            }
        };

        ((Application)ctx).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Clears the field after unregistering, so a second call only logs that nothing is registered.
     */
    private void unregisterLifecycle(final Context ctx) {
        if (!apiAtLeast14 || !(ctx instanceof Application)) {
            Logger4.log(AppSettings.apiName, "unregister lifecycle failed, current os version: %s, is application context: %s",
                    new Object[]{String.valueOf(Build.VERSION.SDK_INT), Boolean.valueOf(ctx instanceof Application)});
            return;
        }

        if (lifecycleCallbacks != null) {
            ((Application) ctx).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        } else {
            Logger4.log(AppSettings.apiName, "Not need to unregister lifecycle", new Object[0]);
        }
    }

    public String getActiveAdId() {
        // Null when the manager is not running or there is no active config.
        if (!enabled) {
            return null;
        }
        if (!isInitialized()) {
            return null;
        }
        ServingConfig cfg = getActiveAd();
        return cfg == null ? null : cfg.getAdId();
    }

    public ServingConfig getActiveAd() {
        // Does not check initialization; before initRuntime, adContext is null and this returns
        // null.
        return (!enabled || adContext == null ? null : adContext.getActiveConfig());
    }

    // ==== Frequency Cap tracking ====

    public boolean isWithinCap(final String placement) {
        // Fails open: while the manager is not running or the cap store is missing, every
        // placement counts as within its cap.
        return (!isInitialized() 
                || enabled == false 
                || frequencyCaps == null 
                || adContext == null ? true : frequencyCaps.isWithinCap(placement));
    }

    public void recordImpression(String placement, long timestamp) {
        // Impressions reported before initialization or after shutdown are dropped, not queued.
        if (!enabled || !isInitialized() || frequencyCaps == null) {
            return;
        }
        
        frequencyCaps.recordImpression(placement, timestamp);
    }
 
}
