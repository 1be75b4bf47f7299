/*
 * Coordinates the ad SDK's event handling on a dedicated background looper. The constructor stores
 * the collaborators. It also builds an SdkEnvironment adapter that reads values from this
 * controller and adSource, and maps event-type ordinals to five handler objects. start() must run
 * before any event arrives, because it starts the thread and creates uiQueue. Incoming bundles
 * reach onEvent and become Messages whose what is the bundle's type, routed through appHooks on
 * that thread. Ad results from the prefetch scheduler flow into prepareAd, which dispatches an
 * AD_FETCH bundle once the repository marks the ad ready.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class SdkController implements EventHandler {
   Context context = null;
   private EventDispatcher eventQueue = null;
   private AssetDownloader pool = null;
   AdContext adSource = null;
   private AdRepository adLoader = null;
   private ConfigUpdater policy = null;
   private PrefetchScheduler2 ads = null;
   private RequestSender loader = null;
   private AnalyticsReporter analytics = null;
   private DownloadStrategyState download = null;
   /**
    * Indexed by EventType.ordinal(). It is filled once in registerHandlers and read by
    * processMessage on the dispatcher thread.
    */
   SparseArray<MessageHandler> appHooks = null;
   /**
    * Null until start(). onEvent messages, analytics init and the prefetch scheduler binding all
    * use it.
    */
   private Handler uiQueue = null;
   private HandlerThread dispatcher = null;
   private AdLoadListener3 listener = null;
   AdStore orchManager = null;
   ExecutorService service = null;
   /**
    * Set by setState; read back through getMode and the adapter's getNetworkType.
    */
   private int delivery = 0;
   /**
    * Starts at 2, which makes isPhaseActive true and countUse return -1 until setPhase changes it.
    * The adapter also reports this value as getOrientation.
    */
   int playMode = 2;
   /**
    * Held weakly so the controller does not keep the primary object alive; the secondary object
    * below is held the same way.
    */
   private WeakReference<Object> _appObject = null;
   private boolean pluginMode = false;
   private WeakReference<Object> _oppObject = null;
   /**
    * Per-key use counts, touched only inside synchronized methods.
    */
   private Map<String, Integer> execMap = null;
   private String sessionId = null;
   private SdkEnvironment appSource = null;
   private SdkEventHandler sdkEvents = null;
   private DataHandler dataEvents = null;
   private SessionHandler sessionEvents = null;
   AdEventHandler adEvents = null;
   private NetworkEventHandler networkEvents = null;
   /**
    * Campaign IDs that prepareAd has already handled; clearHandled removes an ID so its campaign
    * can be handled again.
    */
   private Map<String, Boolean> seenCampaigns = new HashMap<>();
   /**
    * Subscription list returned by getEventTypes. LIMIT_AD_TRACKING_CHANGED is listed but has no
    * appHooks entry, so processMessage's null check ignores its messages.
    */
   private final EventType[] allEvents = {EventType.SDK_INIT, EventType.SDK_FINI, EventType.SESSION_START, EventType.SESSION_END, EventType.DATA_ADLIST_CHANGED,
         EventType.DATA_SERVING_CFG_CHANGED, EventType.DATA_PH_CFG_CHANGED, EventType.DATA_ASSET_READY, EventType.DATA_UNIT_RESOLVE_COMPLETE,
         EventType.ACTIVE_PLACEMENT, EventType.TASK_BACKGROUND_FETCH, EventType.TASK_ADPREVIEW, EventType.TASK_SNAPSHOT,
         EventType.TASK_DOWNLOAD_PREVIEW_OK, EventType.DOWNLOAD_STRATEGY_CHANGED, EventType.AD_EVENT, EventType.AD_REQUEST,
         EventType.AD_NETWORK_REQUEST, EventType.AD_FLYING_REQUEST, EventType.AD_REMOVE, EventType.APP_REQUEST, EventType.TRIGGER_EVENT,
         EventType.VIDEO_VIEW, EventType.AD_FETCH, EventType.NETWORK_CHANGED, EventType.DATA_AUDIENCE_TARGETING_CHANGED,
         EventType.LIMIT_AD_TRACKING_CHANGED, EventType.PRELOAD_PROCESS, EventType.SDK_SHUT_DOWN, EventType.SDK_DOWNLOAD_TRAFFIC,
         EventType.ACTIVITY_RESUME, EventType.ACTIVITY_PAUSE, EventType.SCREEN_ON, EventType.SCREEN_OFF, EventType.USER_PRESENT,
         EventType.AD_MODE_CHANGED, EventType.CONNECTIVITY_ACTION, EventType.SHARED_PREFERENCE_CHANGED, EventType.ALLOW_TO_USE_IDFA};
   /**
    * Cache for the adapter's getDeviceId.
    */
   String deviceId = null;

   public SdkController(Context context, EventDispatcher eventQueue, AdContext adSource, AdRepository adLoader, PrefetchScheduler2 ads, ConfigUpdater policy, ExecutorService service, AnalyticsReporter analytics, RequestSender loader, AssetDownloader pool, DownloadStrategyState download) {
      this.context = context;
      this.eventQueue = eventQueue;
      this.adSource = adSource;
      this.adLoader = adLoader;
      this.ads = ads;
      this.policy = policy;
      this.service = service;
      this.analytics = analytics;
      this.loader = loader;
      this.pool = pool;
      this.download = download;
      // Must precede registerHandlers, which hands appSource to every handler.
      this.appSource = this.createAdapter();
      // Priority 10 is the value of Process.THREAD_PRIORITY_BACKGROUND. The thread is started only
      // in start().
      this.dispatcher = new HandlerThread("SchedulerThread", 10);
      this.execMap = new HashMap<>();
      this.refreshSessionId();
      this.registerHandlers();
   }

   public void start() {
      // HandlerThread.start throws IllegalThreadStateException if called twice, so start() must
      // run only once.
      this.dispatcher.start();
      this.uiQueue = new MainHandler(this.dispatcher.getLooper(), this.eventQueue) {
         @Override
         public void processMessage(Message message) {
            // message.what holds the EventType ordinal that onEvent copied from the bundle; types
            // with no entry are dropped.
            MessageHandler handler = SdkController.this.appHooks.get(message.what);
            if(handler != null) {
               handler.handleMessage(message);
            }

         }
      };
      ServingConfig settings = this.adSource.getAppSettings();
      // getDir with mode 0 (MODE_PRIVATE) creates the directory if needed; the File goes to
      // analytics as its events directory.
      File eventsDir = this.context.getDir("I2WEVENTS", 0);
      // Analytics init is skipped when no reporter was supplied.
      if(this.analytics != null) {
         this.analytics.init(this.uiQueue, settings, eventsDir, this.appSource, this.adSource.isTrackingEnabled());
      }

      this.ads.setPlacements(this.appSource);
      // Forwards each scheduler result to prepareAd along with its reuse flag and source.
      this.ads.setEventListener(new AdResultListener() {
         @Override
         public void onAdResult(AdData2 adData, boolean reused, String source) {
            prepareAd(adData, reused, source);
         }
      });
      this.ads.reloadConfig();
      this.ads.bindHandler(this.uiQueue);
   }

   // Routes each event type to the handler responsible for it.
   private void registerHandlers() {
      this.sdkEvents = new SdkEventHandler(this, this.adSource, this.appSource, this.service);
      this.dataEvents = new DataHandler(this, this.appSource);
      this.sessionEvents = new SessionHandler(this, this.appSource, new FetchPolicy());
      this.adEvents = new AdEventHandler(this, this.adSource, this.appSource);
      this.networkEvents = new NetworkEventHandler(this);
      this.appHooks = new SparseArray<>();
      // One handler object receives several types and must tell them apart from the message it is
      // given.
      this.appHooks.put(EventType.SDK_INIT.ordinal(), this.sdkEvents);
      this.appHooks.put(EventType.SDK_FINI.ordinal(), this.sdkEvents);
      this.appHooks.put(EventType.TASK_ADPREVIEW.ordinal(), this.sdkEvents);
      this.appHooks.put(EventType.TASK_SNAPSHOT.ordinal(), this.sdkEvents);
      this.appHooks.put(EventType.TASK_DOWNLOAD_PREVIEW_OK.ordinal(), this.sdkEvents);
      this.appHooks.put(EventType.SDK_SHUT_DOWN.ordinal(), this.sdkEvents);
      this.appHooks.put(EventType.SDK_DOWNLOAD_TRAFFIC.ordinal(), this.sdkEvents);
      this.appHooks.put(EventType.ALLOW_TO_USE_IDFA.ordinal(), this.sdkEvents);
      this.appHooks.put(EventType.SESSION_START.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.SESSION_END.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.TASK_BACKGROUND_FETCH.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.DATA_AUDIENCE_TARGETING_CHANGED.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.PRELOAD_PROCESS.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.ACTIVITY_RESUME.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.ACTIVITY_PAUSE.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.AD_MODE_CHANGED.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.CONNECTIVITY_ACTION.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.SHARED_PREFERENCE_CHANGED.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.SCREEN_ON.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.SCREEN_OFF.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.USER_PRESENT.ordinal(), this.sessionEvents);
      this.appHooks.put(EventType.DATA_ADLIST_CHANGED.ordinal(), this.dataEvents);
      this.appHooks.put(EventType.DATA_SERVING_CFG_CHANGED.ordinal(), this.dataEvents);
      this.appHooks.put(EventType.DATA_PH_CFG_CHANGED.ordinal(), this.dataEvents);
      this.appHooks.put(EventType.DATA_ASSET_READY.ordinal(), this.dataEvents);
      this.appHooks.put(EventType.ACTIVE_PLACEMENT.ordinal(), this.dataEvents);
      this.appHooks.put(EventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal(), this.dataEvents);
      this.appHooks.put(EventType.AD_EVENT.ordinal(), this.adEvents);
      this.appHooks.put(EventType.AD_REQUEST.ordinal(), this.adEvents);
      this.appHooks.put(EventType.AD_NETWORK_REQUEST.ordinal(), this.adEvents);
      this.appHooks.put(EventType.AD_FLYING_REQUEST.ordinal(), this.adEvents);
      this.appHooks.put(EventType.AD_REMOVE.ordinal(), this.adEvents);
      this.appHooks.put(EventType.VIDEO_VIEW.ordinal(), this.adEvents);
      this.appHooks.put(EventType.AD_FETCH.ordinal(), this.adEvents);
      this.appHooks.put(EventType.APP_REQUEST.ordinal(), this.adEvents);
      this.appHooks.put(EventType.TRIGGER_EVENT.ordinal(), this.adEvents);
      this.appHooks.put(EventType.NETWORK_CHANGED.ordinal(), this.networkEvents);
      this.appHooks.put(EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal(), this.networkEvents);
   }

   public void setListener(AdLoadListener3 listener) {
      this.listener = listener;
   }

   public Context getContext() {
      return this.context;
   }

   public Handler getHandler() {
      return this.uiQueue;
   }

   public EventDispatcher getEventBus() {
      return this.eventQueue;
   }

   public AdRepository getProfileChecker() {
      return this.adLoader;
   }

   public RequestSender getLoader() {
      return this.loader;
   }

   public AssetDownloader getConfig() {
      return this.pool;
   }

   public DownloadStrategyState getResourceLoader() {
      return this.download;
   }

   public AnalyticsReporter getReporter() {
      return this.analytics;
   }

   public PrefetchScheduler2 getLifecycle() {
      return this.ads;
   }

   /**
    * Lets prepareAd process this campaign again on its next result.
    */
   public void clearHandled(AdData2 adData) {
      this.seenCampaigns.remove(adData.getCampaignId());
   }

   public void resetSession() {
      this.sessionEvents.scheduleAlarm();
   }

   // Handles each campaign once: builds its tracking parameters and, when ready, posts an AD_FETCH event.
   public void prepareAd(AdData2 adData, boolean reused, String source) {
      // The REUSE value written for a reused ad; otherwise 0 is written.
      long reuseFlag = 1L;
      // A campaign ID already in the map returns at once, so repeat results are ignored until
      // clearHandled.
      if(!this.seenCampaigns.containsKey(adData.getCampaignId())) {
         this.seenCampaigns.put(adData.getCampaignId(), true);
         long fileSize;
         JSONObject params;
         // Unit ID -1 selects campaign-level params sized from the declared file size. Any other
         // ID is sized by computeFileSize with the context.
         if(adData.getUnitId() == -1) {
            fileSize = adData.getDeclaredFileSize();
            params = TrackingParams.createCampaignParams(adData);
            TrackingParams.put(params, ParamKey.TOTAL_FILE_SIZE, fileSize);
            TrackingParams.put(params, ParamKey.CAMPAIGN_ID, adData.getCampaignId());
            if(adData.getAdListRef() != null) {
               TrackingParams.put(params, ParamKey.AD_LIST_REF, adData.getAdListRef());
            }
         } else {
            fileSize = adData.computeFileSize(this.context);
            // A positive size or present asset info both build unit params; for example,
            // reused=true writes REUSE 1. Only a size of 0 or less with no asset info marks the ad
            // invalid.
            if(fileSize > 0L) {
               params = TrackingParams.createUnitParams(adData);
               TrackingParams.put(params, ParamKey.REUSE, !reused ? 0L : reuseFlag);
               TrackingParams.put(params, ParamKey.TOTAL_FILE_SIZE, fileSize);
               TrackingParams.put(params, ParamKey.CAMPAIGN_ID, adData.getCampaignId());
            } else if(adData.getAssetInfo() == null) {
               // Null params arise only together with setValid(false), and the isValid() test
               // below is what keeps params.toString() from reaching them.
               adData.setValid(false);
               params = null;
            } else {
               params = TrackingParams.createUnitParams(adData);
               TrackingParams.put(params, ParamKey.REUSE, !reused ? 0L : reuseFlag);
               TrackingParams.put(params, ParamKey.TOTAL_FILE_SIZE, fileSize);
               TrackingParams.put(params, ParamKey.CAMPAIGN_ID, adData.getCampaignId());
            }
         }

         // markReady is consulted only for valid ads. When it returns false, nothing is notified
         // or dispatched, yet the campaign stays marked as seen.
         if(adData.isValid() && this.adLoader.markReady(adData, reused, fileSize)) {
            AdReadyNotifier.onAdReady(this.adSource, this.eventQueue, adData);
            if(this.listener != null) {
               this.listener.onAdLoadResult(adData, CallbackEvent.PROFILE_READY, source);
            }

            // The bundle carries type, unit_id, and the params JSON as a string under props.
            // AD_FETCH is also one of this controller's own subscribed types, mapped to adEvents.
            Bundle bundle = new Bundle();
            bundle.putInt("type", EventType.AD_FETCH.ordinal());
            bundle.putInt("unit_id", adData.getUnitId());
            bundle.putString("props", params.toString());
            this.eventQueue.dispatch(bundle);
         }
      }
   }

   @Override
   public void onEvent(Bundle bundle) {
      Message message = Message.obtain(this.uiQueue, bundle.getInt("type"));
      message.setData(bundle);
      message.sendToTarget();
   }

   @Override
   public List<EventType> getEventTypes() {
      // Arrays.asList wraps the array, so the returned list is fixed-size.
      return Arrays.asList(this.allEvents);
   }

   public void initSdk() {
      // Any Throwable, errors included, is reported through the event dispatcher instead of
      // reaching the caller.
      try {
         TrackingManager.dispatchPending(new TrackingEnv(this.appSource));
      } catch (Throwable error) {
         ErrorReporter.report(this.eventQueue, error);
      }

   }

   public void startReporting() {
      this.analytics.start();
   }

   public void stopReporting() {
      this.analytics.stop();
   }

   public void setState(int state) {
      this.delivery = state;
   }

   public void setPhase(int phase) {
      this.playMode = phase;
   }

   public boolean isPhaseActive() {
      // Also true for the initial playMode of 2.
      return this.playMode == 2;
   }

   public void setPrimary(Object primary) {
      // Clearing the old reference first means a null argument leaves _appObject pointing at a
      // cleared reference, so getPrimary then returns null.
      if(this._appObject != null) {
         this._appObject.clear();
      }

      if(primary != null) {
         this._appObject = new WeakReference<>(primary);
      }

   }

   public boolean checkFlag(String first, String second) {
      boolean result;
      // Returns false when there is no repository; otherwise canResolveAd decides.
      if(this.adLoader != null) {
         result = this.adLoader.canResolveAd(first, second);
      } else {
         result = false;
      }

      return result;
   }

   public Object getPrimary() {
      Object primary;
      // Yields null when nothing was set, the reference was cleared, or the object was collected.
      if(this._appObject != null && this._appObject.get() != null) {
         primary = this._appObject.get();
      } else {
         primary = null;
      }

      return primary;
   }

   public boolean isEligible(PlacementGroup group) {
      boolean result;
      // Returns false when adSource is null.
      if(this.adSource != null) {
         result = this.adSource.isEligible(group);
      } else {
         result = false;
      }

      return result;
   }

   public void notifyNetworkChange() {
      if(this.listener != null) {
         // The listener receives NETWORK_CHANGE with null ad data and null source.
         this.listener.onAdLoadResult(null, CallbackEvent.NETWORK_CHANGE, null);
      }

   }

   public void setCampaignManager(AdStore manager) {
      this.orchManager = manager;
   }

   public void refreshProfile(String owner) {
      this.adLoader.releaseOwner(owner);
   }

   public void markShutdown() {
      // pluginMode is private and is only ever set to true here, so isShuttingDown stays true for
      // this instance afterwards.
      this.pluginMode = true;
      this.ads.shutdown();
   }

   public boolean isShuttingDown() {
      return this.pluginMode;
   }

   /**
    * policy is used without a null check, so these five methods need the ConfigUpdater passed to
    * the constructor.
    */
   public boolean hasPrivacyConsent() {
      return this.policy.needsUpdate();
   }

   public boolean isPrivacyAllowed() {
      return this.policy.isUpdating();
   }

   public void resetPrivacy() {
      this.policy.update();
   }

   public boolean isPrivacyBlocked() {
      return this.policy.isUpdateDue();
   }

   public void cancelPrivacyUpdate() {
      this.policy.cancelUpdate();
   }

   public void setSecondary(Object secondary) {
      if(this._oppObject != null) {
         this._oppObject.clear();
      }

      if(secondary != null) {
         this._oppObject = new WeakReference<>(secondary);
      }

   }

   public Object getSecondary() {
      Object secondary;
      // Returns get() directly, which is null once the referent is cleared or collected.
      if(this._oppObject != null) {
         secondary = this._oppObject.get();
      } else {
         secondary = null;
      }

      return secondary;
   }

   // Counts uses per key; returns -1 while phase 2 is active or the key is null.
   public synchronized int countUse(String key) {
      int count;
      if(!this.isPhaseActive() && key != null) {
         if(this.execMap.get(key) == null) {
            count = 0;
         } else {
            count = this.execMap.get(key).intValue();
         }

         // Example: after setPhase(1), countUse("a") returns 1 and then 2, and countUse("b")
         // starts at 1.
         count++;
         this.execMap.put(key, count);
      } else {
         count = -1;
      }

      return count;
   }

   /**
    * Clears all counts under the same monitor as countUse.
    */
   public synchronized void resetCounters() {
      this.execMap.clear();
   }

   public synchronized String getSessionId() {
      return this.sessionId;
   }

   /**
    * The constructor calls this; each later call replaces the id that getSessionId returns.
    */
   public synchronized void refreshSessionId() {
      this.sessionId = StringUtils2.newId();
   }

   public int getMode() {
      return this.delivery;
   }

   public void applyConfig(JSONObject config) {
      this.adSource.applyConfig(config);
   }

   private SdkEnvironment createAdapter() {
      // Only the device id is cached here; every other method reads its value at call time, so
      // results follow later changes to the controller and adSource. Some methods fall back to a
      // fixed default when adSource is null.
      return new SdkEnvironment() {
         @Override
         public Context getContext() {
            return SdkController.this.context;
         }

         @Override
         public Object getSyncLock() {
            // Works only after registerHandlers has assigned adEvents; getTimeoutMs and
            // getSessionFlags depend on it the same way.
            return SdkController.this.adEvents.getLock();
         }

         @Override
         public PlacementGroup getAdSlotConfig(String slot) {
            return SdkController.this.adSource.getAdSlotConfig(slot);
         }

         @Override
         public PlacementGroup getFallbackSlot(String slot) {
            return SdkController.this.adSource.getFallbackSlot(slot);
         }

         @Override
         public boolean isEnabled() {
            return SdkController.this.adSource.isEnabled();
         }

         @Override
         public long getInstallTime() {
            return SdkController.this.adSource.getInstallInfo().getTime();
         }

         @Override
         public long getLastUpdateTime() {
            // Returns milliseconds since boot at the moment of the call.
            return SystemClock.elapsedRealtime();
         }

         @Override
         public String getCountryCode() {
            return SdkController.this.adSource.getCountryCode();
         }

         @Override
         public String getAppVersion() {
            return SdkController.this.adSource.getAppVersion();
         }

         @Override
         public String getDeviceId() {
            // The first call reads the ID through DeviceInfo5. Later calls reuse it, unless the
            // stored value is null, in which case it is fetched again.
            if(SdkController.this.deviceId == null) {
               SdkController.this.deviceId = DeviceInfo5.getDeviceId(SdkController.this.context);
            }

            return SdkController.this.deviceId;
         }

         @Override
         public int getScreenWidth() {
            return BuildConstants.versionCode;
         }

         @Override
         public int getScreenHeight() {
            return SdkController.this.adSource.getScreenHeight();
         }

         @Override
         public int getOrientation() {
            // Reports playMode, as set by setPhase.
            return SdkController.this.playMode;
         }

         @Override
         public int getNetworkType() {
            // Reports the value set by setState.
            return SdkController.this.getMode();
         }

         @Override
         public List<String> getPackageNames() {
            return SdkController.this.adSource.getPackageNames();
         }

         @Override
         public boolean isNetworkAvailable() {
            return SdkController.this.adSource.isNetworkAvailable();
         }

         @Override
         public String getLocale() {
            return SdkController.this.adSource.getPreferences().getString("IDFA");
         }

         @Override
         public boolean isPrivacyConsented() {
            boolean consented;
            if(SdkController.this.adSource != null) {
               consented = SdkController.this.adSource.isPrivacyConsented();
            } else {
               consented = false;
            }

            return consented;
         }

         @Override
         public JSONObject getExtraJson() {
            JSONObject extra;
            if(SdkController.this.adSource != null) {
               extra = SdkController.this.adSource.getExtraJson();
            } else {
               extra = null;
            }

            return extra;
         }

         @Override
         public String getSessionId() {
            // Comes from adSource, not from this controller's own sessionId field.
            return SdkController.this.adSource.getSessionId();
         }

         @Override
         public Map<String, String> getExtraParams() {
            Map<String, String> params;
            try {
               if(SdkController.this.adSource != null) {
                  params = SdkController.this.adSource.getExtraParams();
               } else {
                  params = null;
               }
            } catch (Exception error) {
               Logger4.logError(error);
               params = null;
            }

            return params;
         }

         @Override
         public boolean isTrackingEnabled() {
            boolean enabled;
            if(SdkController.this.adSource != null) {
               enabled = SdkController.this.adSource.isTrackingEnabled();
            } else {
               enabled = false;
            }

            return enabled;
         }

         @Override
         public HashSet<String> getBlockedCategories() {
            HashSet<String> categories;
            if(SdkController.this.adSource != null && SdkController.this.adSource.getCategoryFilter() != null) {
               categories = SdkController.this.adSource.getCategoryFilter().getBlockedCategories();
            } else {
               // A new empty set keeps the result non-null when there is no source or no filter.
               categories = new HashSet<>();
            }

            return categories;
         }

         @Override
         public int getRetryLimit(String key) {
            int limit;
            if(SdkController.this.adSource == null) {
               limit = 0;
            } else {
               limit = SdkController.this.adSource.getRetryLimit(key);
            }

            return limit;
         }

         @Override
         public int getTimeoutMs(String key) {
            return SdkController.this.adEvents.getImpressionCount(key);
         }

         @Override
         public double getLatitude() {
            double latitude;
            // Fixed defaults apply when adSource is null, here and in getLongitude.
            if(SdkController.this.adSource == null) {
               latitude = 1.0D;
            } else {
               latitude = SdkController.this.adSource.getLatitude();
            }

            return latitude;
         }

         @Override
         public double getLongitude() {
            double longitude;
            if(SdkController.this.adSource == null) {
               longitude = 0.01D;
            } else {
               longitude = SdkController.this.adSource.getLongitude();
            }

            return longitude;
         }

         @Override
         public ArrayList<QueueEntry> getCachedAds() {
            // Requires setCampaignManager to have been called, since orchManager starts out null.
            return SdkController.this.orchManager.getItems();
         }

         @Override
         public ServingConfig getPolicy() {
            ServingConfig settings;
            if(SdkController.this.adSource != null) {
               settings = SdkController.this.adSource.getAppSettings();
            } else {
               settings = null;
            }

            return settings;
         }

         @Override
         public RequestParams2 getStorage() {
            return SdkController.this.adSource.getRequestParams();
         }

         @Override
         public ConcurrentHashMap<String, Boolean> getSessionFlags() {
            return SdkController.this.adEvents.getActiveRequests();
         }

         @Override
         public ExecutorService getExecutorService() {
            return SdkController.this.service;
         }

         @Override
         public long getLongSetting(String key) {
            if(SdkController.this.orchManager != null) {
               Map<String, CampaignStore> slots = SdkController.this.orchManager.getSlotMap();
               // Holds the slot map's monitor during the lookup. The result is that store's
               // latestExpiry, or 0 when there is no manager, no entry for the key, or the store
               // is empty.
               synchronized(slots) {
                  if(slots.containsKey(key)) {
                     return slots.get(key).latestExpiry();
                  }
               }
            }

            return 0L;
         }

         @Override
         public boolean isTestMode() {
            boolean testMode;
            if(SdkController.this.adSource != null) {
               testMode = SdkController.this.adSource.getPreferences().isTestMode();
            } else {
               // With no adSource, test mode is reported as on.
               testMode = true;
            }

            return testMode;
         }

         @Override
         public String getUserAgent() {
            String consent;
            if(SdkController.this.adSource != null) {
               consent = SdkController.this.adSource.getPreferences().getString("IABConsent_ConsentString");
            } else {
               consent = null;
            }

            return consent;
         }

         @Override
         public String getAppId() {
            String appId;
            // Null when either adSource or its settings are missing.
            if(SdkController.this.adSource != null && SdkController.this.adSource.getAppSettings() != null) {
               appId = SdkController.this.adSource.getAppSettings().getAppId();
            } else {
               appId = null;
            }

            return appId;
         }
      };
   }

   public AdContext getAdContext() {
      return this.adSource;
   }

   public SdkEnvironment getAppSource() {
      return this.appSource;
   }
}
