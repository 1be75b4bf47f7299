/*
 * Keeps the in-memory list of ad profiles, the placement source configs and the per-campaign
 * statuses, persists them through AdDatabase and PrefixedCache, and runs the script-driven
 * providers that supply new profiles. A caller's requestAd stores its callback under a "group
 * unit" key, arms a 60-second timeout on the repository HandlerThread and asks the provider to
 * resolve the unit. The provider answers later through handleServerEvent, and a NEW_AD_PROFILE or
 * NO_AD_PROFILE event either hands the callback an ad or releases it, then dispatches events on
 * the EventDispatcher. start2 must run before anything posts to the handler. startLoad and
 * startRefresh pick the first full load or a lighter reload, and a SESSION_END event triggers
 * cleanup of expired ads and cached files.
 */
package lornevia.theme;

import com.elderix.sdk.model.actions.TriggerResponse;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the selector that placement code asks about pending requests and scores, and as an
 * EventHandler registered with the dispatcher. onEvent only reacts to the three types in
 * listenedEvents.
 */
public class AdRepository implements EventHandler, AdSelector {
    /**
     * Stays null until start2 runs. runOnRepositoryThread, runDelayed, scheduleRunnable and
     * cancelRunnable all dereference it, so each of them needs start2 to have run first.
     */
    Handler handler;
    private HandlerThread repositoryThread;
    /**
     * Set by an SDK_SHUT_DOWN event and never cleared in this class. Once it is true, onEvent
     * ignores every later event, including SESSION_END cleanup.
     */
    private boolean shutDown;

    public AdContext sdkEnvironment;
    public SdkEnvironment contextSource;
    public SdkController adListener;
    public AnalyticsReporter viewListener;
    public RequestSender requestListener;
    public EventDispatcher eventSink;
    
    PrefixedCache storage;
    public PreferenceDatabase adListStorage;
    public AdDatabase adDatabase;
    
    /**
     * loaded is set by initializeLoaded or at the end of the loadAdSource runnable. startLoad and
     * startRefresh use it to choose between a full load and a reload, and needsFetch returns true
     * while it is false. loading is true only while the loadAdSource runnable is running.
     */
    public boolean loaded, loading;
    /**
     * Replaced wholesale by applyAdList and applyResolvedList rather than only being mutated, so a
     * list obtained earlier from getAds can go on pointing at an older list.
     */
    public List<AdData2> ads;
    private boolean adSourceChanged;
    /**
     * handleAdSourceUpdate rebuilds this list and swaps it in under the lock on this, the same
     * lock that getSources takes.
     */
    public List<PlacementSettings> sourceConfigs;
    /**
     * Keys come from formatTemplate, "group unit" or just the unit number when the group is blank.
     * The map is its own lock, and getGroupName and getUnitKey split these keys on the space.
     */
    public final HashMap<String, AdCallback2> pendingRequests;
    /**
     * Holds one entry per unit per UTC day. Entries are loaded from the database in loadAdSource
     * and bumped in handleAdNetworkRequest. handleAdSourceUpdate adds them into each config's
     * priority and order counts.
     */
    public List<DailyStat> dailyStats;
    /**
     * Holds the campaign keys whose views last reported being attached to a window. Cleanup keeps
     * the assets of these campaigns even when they are expired or marked deleted.
     */
    public Set<String> attachedCampaigns;
    /**
     * Keyed by campaign key. Only statuses whose persistent flag is set are written to the
     * database by saveAdStatus, while the others live only in this map.
     */
    public Map<String,AdStatus> adStatuses;
    /**
     * Holds a one-shot listener. notifyLoadComplete calls it once and then clears it, so a second
     * load must pass a new listener through startLoad or startRefresh.
     */
    private VisibilityListener loadCallback;
    /**
     * Holds the maximum age in milliseconds of a cached ad list before hasExpiredAdList reports
     * it. The default is 600000 ms, ten minutes. The constructor and setConfig overwrite it.
     */
    private long refreshInterval = 10 * 60 * 1000;
    /**
     * Holds the maximum age of the cached ".ad_source" before shouldRefreshSource returns true.
     * The default of 60000 ms is one minute.
     */
    private long sourceTtl = 60 * 1000;
    /**
     * shouldRefreshSource only returns true while this key is non-null. setConfig marks the region
     * dirty whenever a new value differs from this one.
     */
    private String sourceKey = null;
    /**
     * Keyed by provider id. It stays null until the loadAdSource runnable fills it, which is why
     * refreshTask checks it for null.
     */
    public SparseArray<ScriptAdProvider> providers;
    public AdSourceConfig adSource;

    /**
     * Built over adDatabase in the constructor. It records tracking keys and unit exposures that
     * canResolveAd later passes to AdValidator.isCapped.
     */
    ContextInfo exposureTracker = null;
    
    /**
     * Maps each pending key to the wall-clock time of its latest requestAd call. isOlderThan reads
     * it and drops stale entries.
     */
    private HashMap<String,Long> lastRequestTimes = null;
    
    /**
     * Being an instance field, it starts again at 99999 for each new AdRepository. Only
     * resolveProfile increments it.
     */
    private int syntheticIdCounter = 99999; 

    // Timeout runnables of pending resolves, keyed by request key
    final HashMap<String, Runnable> pendingResolves = new HashMap<>();
    /**
     * Sets how long the timeout runnable in requestAd waits before it gives up on a unit, marks
     * the unit in resolvingUnits and releases the caller's callback.
     */
    private static final long RESOLVE_TIMEOUT = 60000; // 60 seconds

    // Units whose resolve timed out
    HashSet<Integer> resolvingUnits = new HashSet<>();

    /**
     * Resets the ScriptEngine and fires an event on every provider. It does not reschedule itself.
     * finishResolve, completeResolveWithoutAd and the READY event schedule it again after the poll
     * interval, and requestAd, loadAdSource and reloadAdSource cancel it. Any throwable is logged
     * so the repository thread keeps running.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (providers != null) {
                    ScriptEngine.reset();
                    for (int i = 0; i < providers.size(); i++) {
                        ScriptAdProvider provider = providers.valueAt(i);
                        provider.fireEvent();
                    }
                }
            } catch (Throwable t) {
                Logger4.logException(t);
            }
        }
    };

    /**
     * Only builds state and registers with the dispatcher. The repository thread is created but
     * not started, so start2 must follow before any work can be posted.
     */
    public AdRepository(AdContext context, EventDispatcher eventSink, PrefixedCache storage) {
        this.handler = null;
        this.repositoryThread = null;
        this.shutDown = false;
        this.adSourceChanged = false;
        this.loadCallback = null;
        this.refreshInterval = 10 * 60 * 1000;
        this.sourceTtl = 60 * 1000;
        this.sourceKey = null;
        this.exposureTracker = null;
        this.lastRequestTimes = null;
        
        this.sdkEnvironment = context;
        this.eventSink = eventSink;
        this.storage = storage;
        // Both stores are opened on the application context taken from the AdContext. Statuses,
        // daily stats and persistent profiles go to AdDatabase.
        this.adDatabase = new AdDatabase(this.sdkEnvironment.getAppContext());
        this.adListStorage = new PreferenceDatabase(this.sdkEnvironment.getAppContext());
        this.lastRequestTimes = new HashMap<String,Long>();
        
        // Priority 10 is the value of Android's Process.THREAD_PRIORITY_BACKGROUND. The thread is
        // started only in start2.
        this.repositoryThread = new HandlerThread("RepositoryThread", 10);
        this.ads = new LinkedList<AdData2>();
        this.sourceConfigs = new LinkedList<PlacementSettings>();
        this.pendingRequests = new HashMap<String,AdCallback2>();
        this.dailyStats = new LinkedList<DailyStat>();
        this.attachedCampaigns = new HashSet<String>();
        this.adStatuses = new HashMap<String, AdStatus>();

        // When getAdConfig is null the defaults are used: 10 minutes for the refresh interval, 1
        // minute for the source TTL, and no source key, which keeps shouldRefreshSource false.
        this.refreshInterval = ((this.sdkEnvironment.getAdConfig() != null) ? this.sdkEnvironment.getAdConfig().getRefreshIntervalMs() : (10 * 60 * 1000));
        this.sourceTtl = (((this.sdkEnvironment.getAdConfig() != null) ? this.sdkEnvironment.getAdConfig().getSourceTtlMs() : 60 * 1000));
        this.sourceKey = ((this.sdkEnvironment.getAdConfig() != null) ? this.sdkEnvironment.getAdConfig().getSourceKey() : null);
        this.exposureTracker = new ContextInfo(this.adDatabase);
        
        // After this call the dispatcher can deliver the event types from getEventTypes to
        // onEvent.
        this.eventSink.addHandler(this);
    }

    public void setContextSource(SdkEnvironment contextSource) {
        this.contextSource = contextSource;
    }

    public void setAdListener(SdkController listener) {
        this.adListener = listener;
    }

    public void setRequestListener(RequestSender listener) {
        this.requestListener = listener;
    }

    public void setViewListener(AnalyticsReporter listener) {
        this.viewListener = listener;
    }

    /**
     * Starts the repository thread and builds the handler on its looper. handleMessage does
     * nothing, so only posted runnables do work there. initializeLoaded then marks the repository
     * loaded at once when the environment reports itself initialized.
     */
    public void start2() {
        this.repositoryThread.start();
        this.handler = new MainHandler(this.repositoryThread.getLooper(), this.eventSink) {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        initializeLoaded();
    }

    public RequestParams2 getSettings() {
        return this.sdkEnvironment.getParams();
    }

    @Override
    public synchronized List<AdData2> getAds() {
        return this.ads;
    }

    /**
     * Scans the list in order and returns the first ad whose key equals campaignId, or null when
     * none matches.
     */
    public synchronized AdData2 getAdForCampaign(String campaignId) {
        AdData2 result = null;
        for (AdData2 ad : this.ads) {
            if (ad.getKey().equals(campaignId)) {
                result = ad;
                break;
            }
        }
        return result;
    }

    @Override
    public synchronized List<PlacementSettings> getSources() {
        return this.sourceConfigs;
    }

    @Override
    public boolean isEnabledFor(int unitId) {
        synchronized (resolvingUnits) {
            return resolvingUnits.contains(unitId);
        }
    }

    @Override
    public boolean isEligible(String placementGroupName, AdData2 ad) {
        int refreshRate = ad.getLayer();
        boolean isEligible = true;

        synchronized (pendingRequests) {
            for (String pendingKey : pendingRequests.keySet()) {
                // The group is the part of the pending key before the first space, so "feed 12" is
                // compared as "feed".
                String groupName = getGroupName(pendingKey);
                if (!groupName.equalsIgnoreCase(placementGroupName)) {
                    continue;
                }

                PlacementSettings pendingSettings = pendingRequests.get(pendingKey).getSettings();
                // Uses the same formula that placement ranking uses through scoreCandidate, with
                // the config's weight bias and the environment's fill rate, then multiplies by the
                // pending placement's scale.
                double calculatedWeight = scoreCandidate(
                    this.sdkEnvironment.getAdConfig().getWeightBias(), 
                    pendingSettings, 
                    this.sdkEnvironment.getFillRate()
                ) * pendingSettings.getScale();

                if (pendingSettings.getRefreshRate() > refreshRate || 
                    (pendingSettings.getRefreshRate() == refreshRate && calculatedWeight > ad.getWeight())) {
                    
                    if (AppSettings.debugMode) {
                        // Logs the unit id when the ad has one, and the ad's name when the id is
                        // -1.
                        Object displayId = (ad.getUnitId() != -1) ? ad.getUnitId() : ad.getName();
                        String reason = (pendingSettings.getRefreshRate() > refreshRate) ? 
                            " layer[" + ad.getLayer() + "] < [" + pendingSettings.getRefreshRate() + "]" :
                            " weight[" + ad.getWeight() + "] < [" + calculatedWeight + "]";
                        Logger4.logDebug(
                            "    [" + placementGroupName + "][" + displayId + 
                            "] locked by[" + pendingSettings.getWidth() + "]" + 
                            reason + " in Prefetch"
                        );
                    }
                    isEligible = false;
                    break;
                }
            }
        }
        return isEligible;
    }

    @Override
    public int getCount(String placementGroupName) {
        int count = 0;
        synchronized (this.pendingRequests) {
            for (String pendingKey : pendingRequests.keySet()) {
                String groupName = getGroupName(pendingKey);
                if (groupName.equalsIgnoreCase(placementGroupName)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public boolean isBlocked(String placementKey) {
        synchronized (pendingRequests) {
            return pendingRequests.containsKey(placementKey);
        }
    }

    @Override
    public boolean isOlderThan(String placementKey, long maxAge) {
        synchronized (this.lastRequestTimes) {
            boolean isOlder = false;
            if (this.lastRequestTimes.containsKey(placementKey)) {
                isOlder = System.currentTimeMillis() - this.lastRequestTimes.get(placementKey) < maxAge;
                if (!isOlder) {
                    this.lastRequestTimes.remove(placementKey);
                }
            }
            return isOlder;
        }
    }

    @Override
    public double scoreCandidate(double weight, PlacementSettings settings, double fillRate) {
        return (1.0 - weight) * ((settings.getOrder() + fillRate) / (settings.getPriority() + fillRate)) + settings.getRatio() * weight;
    }

    @Override
    public void reportError(int providerId, String error) {
        adDatabase.reportError(providerId, error);
    }

    @Override
    public String formatTemplate(String key, int number) {
        return StringUtils2.isBlank(key) ? ("" + number) : (key + " " + number);
    }

    /**
     * A stored key matches either when it is equal to the argument or when its unit part is equal.
     * So a bare unit id such as "12" cancels the timeout stored under "feed 12". Only the first
     * match is removed, and removeCallbacks keeps that timeout from firing.
     */
    final void cancelPendingResolve(String pendingKey) {
        Iterator<String> iterator = pendingResolves.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals(pendingKey) || getUnitKey(key).equals(pendingKey)) {
                handler.removeCallbacks(pendingResolves.get(key));
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Used when a profile or no-ad event carries no request_info. Such an event cannot be tied to
     * one request, so every armed timeout is removed.
     */
    private void cancelAllPending() {
        Iterator<String> iterator = pendingResolves.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            handler.removeCallbacks(pendingResolves.get(key));
            iterator.remove();
        }
    }

    /**
     * Cancels the timeout before delivering the ad, so the timeout cannot release the same
     * callback afterwards. Once no requests are left pending, refreshTask is scheduled again after
     * the poll interval, because requestAd cancelled it.
     */
    private void finishResolve(String pendingKey, AdData2 ad) {
        cancelPendingResolve(pendingKey);
        AdCallback2 callback = takePendingRequest(pendingKey);
        if (callback != null) {
            callback.onEvent(ad);
        }
        if (this.pendingRequests.isEmpty()) {
            this.scheduleRunnable(refreshTask, this.getRefreshInterval());
        }
    }

    /**
     * Releases the callback for the key when one is pending. It then dispatches
     * DATA_UNIT_RESOLVE_COMPLETE only when a dispatcher exists and the group name is not blank.
     * Like finishResolve, it restarts refreshTask once nothing is pending.
     */
    private void completeResolveWithoutAd(String groupName, int unitId, String pendingKey, InternalRequestInfo requestInfo) {
        cancelPendingResolve(pendingKey);
        AdCallback2 callback = takePendingRequest(pendingKey);
        if (callback != null) {
            callback.onRelease();
        }
        
        if (this.eventSink != null && !StringUtils2.isBlank(groupName)) {
            Bundle event = new Bundle();
            event.putInt("type", EventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal());
            this.putRequestInfo(event, groupName, unitId, requestInfo);
            this.eventSink.dispatch(event);
        }
        
        if (this.pendingRequests.isEmpty()) {
            this.scheduleRunnable(refreshTask, this.getRefreshInterval());
        }
    }

    private void putRequestInfo(Bundle event, String groupName, int unitId, InternalRequestInfo requestInfo) {
        InternalRequestInfo info = requestInfo;
        if (info == null) {
            info = new InternalRequestInfo(null, this.contextSource.getPackageNames(), null);
            info.setGroupName(groupName);
            info.setPlacementGroupName(groupName);
            info.setUnitId(unitId);
            info.setAddedTime(Long.MAX_VALUE);
        }
        event.putParcelable("request_info", info);
    }

    /**
     * A key without a space is taken as a bare unit id and removes the first pending entry whose
     * unit part equals it, so "12" takes "feed 12" or "12". A key with a space must match exactly.
     * Returns null for a null key or when nothing matches.
     */
    private AdCallback2 takePendingRequest(String requestKey) {
        if (requestKey == null) {
            return null;
        }
        
        AdCallback2 callback = null;
        synchronized (pendingRequests) {
            if (requestKey.indexOf(" ") == -1) {
                Iterator<String> keys = pendingRequests.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!getUnitKey(key).equals(requestKey)) {
                        continue;
                    }
                    callback = pendingRequests.get(key);
                    if (callback != null) {
                        // Removing through the map rather than the iterator is followed by an
                        // immediate return, so the loop never advances an iterator the removal has
                        // invalidated.
                        pendingRequests.remove(key);
                        return callback;
                    }
                }
            } else {
                callback = pendingRequests.get(requestKey);
                if (callback != null) {
                    pendingRequests.remove(requestKey);
                    return callback;
                }
            }
        }
        return callback;
    }

    @Override
    public void requestAd(final PlacementSettings placement, final AdCallback2 callback, 
                         final JSONObject parameters, final InternalRequestInfo requestInfo) {
        final String placementGroupName = requestInfo.getPlacementGroupName();
        final String groupName = requestInfo.getGroupName();
        
        this.cancelRunnable(refreshTask);

        // The placement's height holds the provider id and its width holds the unit id, as
        // handleAdSourceUpdate fills them from "provider_id" and "unit_id".
        final ScriptAdProvider provider = this.providers.get(placement.getHeight());
        if (provider != null) {
            final String key = formatTemplate(groupName, placement.getWidth());
            synchronized (pendingRequests) {
                pendingRequests.put(key, callback);
            }
            
            // Stamps the config with the request time. handleAdSourceUpdate copies this value onto
            // a rebuilt config for the same unit.
            placement.setExpireTime(System.currentTimeMillis());
            synchronized (lastRequestTimes) {
                this.lastRequestTimes.put(key, System.currentTimeMillis());
            }

            runOnRepositoryThread(new Runnable() {
                public void run() {
                    try {
                        // Drops a timeout left by an earlier request with the same key, so only
                        // the newest request's timeout can fire.
                        cancelPendingResolve(key);
                        // Gives up on the unit if the provider does not answer in time
                        Runnable timeout = new Runnable() {
                            public void run() {
                                try {
                                    synchronized (pendingRequests) {
                                        // If the request was already answered and removed, the
                                        // timeout does nothing.
                                        if (!pendingRequests.containsKey(key)) {
                                            return;
                                        }
                                    }
                                    synchronized (resolvingUnits) {
                                        if (AppSettings.debugMode) {
                                            Logger4.logDebug(
                                                "    [" + groupName + "][" + placement.getWidth() + 
                                                "] is not valid for resolving"
                                            );
                                        }
                                        // Records the unit as timed out, and from then on
                                        // isEnabledFor returns true for it.
                                        resolvingUnits.add(placement.getWidth());
                                    }
                                    // Passes the placement group name rather than the group name.
                                    // That name decides whether the completion event is dispatched
                                    // and what it carries.
                                    completeResolveWithoutAd(placementGroupName, placement.getWidth(), key, requestInfo);
                                } catch (Exception e) {
                                    Logger4.logException(e);
                                }
                            }
                        };
                        // Keeps the runnable under the same key as the pending request, so
                        // cancelPendingResolve can find and remove it when the answer arrives.
                        pendingResolves.put(key, timeout);
                        handler.postDelayed(timeout, RESOLVE_TIMEOUT);
                        // The timeout is armed before the provider is asked, so even an answer
                        // produced during this call cancels it.
                        provider.resolveUnit(placement, parameters);
                    } catch (Throwable t) {
                        Logger4.logException(t);
                    }
                }
            });
        }
    }

    /**
     * Runs the runnable inline when called on the repository thread, which keeps it in order with
     * the caller's own work. Otherwise it posts the runnable. In both cases any throwable is
     * logged instead of escaping.
     */
    public void runOnRepositoryThread(final Runnable runnable) {
        if (this.repositoryThread.getThreadId() == Thread.currentThread().getId()) {
            runSafely(runnable);
        } else {
            this.handler.post(new Runnable() {
                public void run() {
                    runSafely(runnable);
                }
            });
        }
    }

    /**
     * Wraps the runnable, which means the posted object is the wrapper and cancelRunnable with the
     * original runnable cannot remove it.
     */
    public void runDelayed(final Runnable runnable, long delay) {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                runSafely(runnable);
            }
        }, delay);
    }

    /**
     * Posts the runnable itself, unwrapped, so the same instance, such as refreshTask, can later
     * be removed with cancelRunnable. Its exceptions are not caught here.
     */
    public void scheduleRunnable(Runnable runnable, long delay) {
        this.handler.postDelayed(runnable, delay);
    }

    private void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            Logger4.logException(t);
        }
    }

    public void cancelRunnable(Runnable runnable) {
        this.handler.removeCallbacks(runnable);
    }

    @SuppressWarnings("unchecked")
    public void handleServerEvent(int providerId, JSONObject eventData, HashMap<String, CacheEntry2> metadata) {
        try {
            if (this.sdkEnvironment.isInitialized()) {
                return;
            }
            
            String eventType = eventData.getString("type");
            if (eventType.equals("UPDATE_AD_LIST")) {
                handleAdListUpdate(providerId, eventData.getJSONObject("adlist"));
            } else if (eventType.equals("UPDATE_AD_UNIT")) {
                handleAdSourceUpdate(providerId, eventData.getJSONArray("units"));
            } else if (eventType.equals("NEW_AD_PROFILE")) {
                resolveProfile(
                    providerId, 
                    eventData.getInt("unit_id"), 
                    eventData.optString("placement_group"), 
                    eventData.optString("placement"), 
                    eventData.getJSONObject("profile"), 
                    eventData.optJSONObject("ext"), 
                    metadata
                );
            } else if (eventType.equals("NO_AD_PROFILE")) {
                handleNoAdProfile(
                    providerId, 
                    eventData.getInt("unit_id"), 
                    eventData.optString("placement_group"), 
                    eventData.optJSONObject("ext")
                );
            } else if (eventType.equals("ADREQ")) {
                handleAdNetworkRequest(providerId, eventData.getJSONObject("props"));
            } else if (eventType.equals("SLEEP")) {
                setSleepUntil(providerId, eventData.getInt("unit_id"), eventData.getLong("get_up_time"));
            } else if (eventType.equals("READY")) {
                // Each provider's READY re-checks all of them, so only the last one to become
                // ready completes the load. The non-short-circuit & calls isReady on every
                // provider.
                boolean allReady = true;
                for (int i = 0; i < this.providers.size(); i++) {
                    ScriptAdProvider provider = this.providers.valueAt(i);
                    allReady = allReady & provider.isReady();
                }
                if (allReady) {
                    notifyLoadComplete(true);
                    // Saves the script engine state under network key 0 with ".script".
                    // startRefresh loads ScriptEngine from that same key.
                    this.runOnRepositoryThread(new Runnable() {
                        public void run() {
                            String scriptKey = AdRepository.this.storage.networkKey(0, ".script");
                            AdRepository.this.storage.validateEntry(scriptKey, ScriptEngine.getState().toString());
                        }
                    });
                    // Starts the periodic refresh only after every provider is ready.
                    this.scheduleRunnable(this.refreshTask, this.getRefreshInterval());
                }
            } else if (eventType.equals("TRIGGER_EVENT")) {
                // Builds a trigger event from the "trigger" object. The optional macro mapping is
                // nested under "ce_macro_mapping", and tracking_source is always set, to "{}" when
                // there is no mapping.
                Bundle event = new Bundle();
                JSONObject trackingData = new JSONObject();
                TriggerResponse viewSource = HandlerFactory.createFromJson(AppSettings.debugMode, eventData.getJSONObject("trigger"));
                event.putParcelable("response", viewSource);
                JSONObject macroMapping = eventData.optJSONObject("macro_mapping");
                if (macroMapping != null) {
                    trackingData.put("ce_macro_mapping", macroMapping);
                }
                event.putInt("type", EventType.TRIGGER_EVENT.ordinal());
                event.putString("tracking_source", trackingData.toString());
                this.eventSink.dispatch(event);
            } else {
                Logger4.logDebug("Receive unknown event(%s) from network(%d) : %s", eventType, providerId, eventData.toString());
            }
        } catch (Throwable t) {
            ErrorReporter.report(this.eventSink, t);
        }
    }

    /**
     * Stores the get_up_time timestamp as the cache time of the first config that matches both the
     * provider id and the unit id. Nothing changes when no config matches.
     */
    private void setSleepUntil(int providerId, int unitId, long timestamp) {
        for (PlacementSettings config : this.sourceConfigs) {
            if (config.getHeight() == providerId && config.getWidth() == unitId) {
                config.setCacheTime(timestamp);
                break;
            }
        }
    }

    /**
     * Only creates a status when none exists for the key. A profile that is sent again therefore
     * keeps its earlier impressions, loads and limit. The new status is written to the database
     * only when it is persistent.
     */
    private void createAdStatus(String key, int state, int impressionLimit, boolean isPersistent) {
        AdStatus status = this.adStatuses.get(key);
        if (status == null) {
            status = new AdStatus();
            status.key = key;
            status.lastImpression = 0L;
            status.reuse = 0;
            status.totalSize = 0L;
            status.state = state;
            status.impressions = 0;
            status.loads = 0;
            status.impressionLimit = impressionLimit;
            status.persistent = isPersistent;
            this.adStatuses.put(key, status);
            this.saveAdStatus(key, status);
        }
    }

    /**
     * Does nothing when the key has no status. reuse is stored as 1 or 0.
     */
    private void updateAdStatus(String key, int state, boolean isReused, long totalSize) {
        AdStatus status = this.adStatuses.get(key);
        if (status != null) {
            status.state = state;
            status.reuse = isReused ? 1 : 0;
            status.totalSize = totalSize;
            this.saveAdStatus(key, status);
        }
    }

    /**
     * Changes only the state and saves it. Nothing happens for an unknown key.
     */
    private void setAdStatusType(String key, int state) {
        AdStatus status = this.adStatuses.get(key);
        if (status != null) {
            status.state = state;
            this.saveAdStatus(key, status);
        }
    }

    public synchronized void flushAds() {
        this.adDatabase.clear();
    }

    public synchronized void flushStatuses() {
        this.adListStorage.clear();
    }

    /**
     * Decrements only a positive limit, so -1 stays -1. A limit of 0 or one that reaches 0 marks
     * the campaign MARK_DELETED. With a limit of 1, one impression leaves 0 and deletes it. The
     * status uses the SDK clock, while persistent ads record their unit exposure with wall-clock
     * time.
     */
    public synchronized void recordImpression(String key) {
        AdStatus status = this.adStatuses.get(key);
        if (status != null) {
            status.lastImpression = this.sdkEnvironment.getClock().now();
            status.impressions++;
            
            if (status.impressionLimit != -1 && status.impressionLimit > 0) {
                status.impressionLimit--;
            }
            if (status.impressionLimit == 0) {
                status.state = CreativeState.MARK_DELETED.ordinal();
            }
            
            long now = System.currentTimeMillis();
            for (AdData2 ad : this.ads) {
                if (ad.getKey().equals(key)) {
                    if (ad.isPersistent()) {
                        this.exposureTracker.trackUnit(ad.getUnitId(), ad.getTracking().getKeys(), now);
                    }
                    // Copies the updated counters onto the first list entry with the same key, so
                    // the in-memory profile matches the stored status.
                    ad.setState(CreativeState.values()[status.state]);
                    ad.setLastImpression(status.lastImpression);
                    ad.setImpressions(status.impressions);
                    ad.setImpressionLimit(status.impressionLimit);
                    break;
                }
            }
            this.saveAdStatus(key, status);
        }
    }

    /**
     * Counts a load on the status and copies the new count onto the first matching ad in the list.
     * An unknown key is ignored.
     */
    public synchronized void recordLoad(String key) {
        AdStatus status = this.adStatuses.get(key);
        if (status != null) {
            status.loads++;
            for (AdData2 ad : this.ads) {
                if (ad.getKey().equals(key)) {
                    ad.setLoads(status.loads);
                    break;
                }
            }
            this.saveAdStatus(key, status);
        }
    }

    /**
     * Drops autoplay configs below API 14. It also accepts a config only when either
     * CARD_VIDEO_VAST or NATIVE_VIDEO is among the enabled formats.
     */
    private boolean isSourceEligible(PlacementSettings config) {
        return (ScreenInfo.isApiAtLeast14() || !config.isAutoPlay()) && 
               (AdTypeRegistry.getEnabledTypes().get(AdFormat2.CARD_VIDEO_VAST.ordinal()) || 
                AdTypeRegistry.getEnabledTypes().get(AdFormat2.NATIVE_VIDEO.ordinal()));
    }

    /**
     * Accepts a profile when video formats run on API 14 or later, when its format is not blocked
     * by the config (a null config blocks nothing), and when its format is enabled in
     * AdTypeRegistry.
     */
    private boolean isAdEligible(AdData2 ad) {
        return (ScreenInfo.isApiAtLeast14() || !AdFormat2.isVideo(ad.getFormat())) && 
               ((this.sdkEnvironment.getAdConfig() == null) || 
                !this.sdkEnvironment.getAdConfig().isFormatBlocked(ad.getFormat())) && 
               AdTypeRegistry.getEnabledTypes().get(ad.getFormat().ordinal());
    }

    /**
     * Merges a provider's new ad list into this.ads. Eligible ads are matched to existing ones by
     * provider and unit id, ads of this provider that are no longer listed are marked deleted, and
     * the raw response is cached. applyAdList then sets TTLs and dispatches DATA_ADLIST_CHANGED.
     * Any failure is reported, and the list stays as far as the merge had got.
     */
    private void handleAdListUpdate(int providerId, JSONObject responseData) {
        try {
            AdList adList = AdList.fromJson(responseData);
            List<AdData2> filteredAds = new LinkedList<AdData2>();
            for (AdData2 ad : adList.getAds()) {
                if (isAdEligible(ad)) {
                    filteredAds.add(ad);
                }
            }
            
            for (AdData2 newAd : filteredAds) {
                AdData2 existingAd = null;
                for (AdData2 ad : this.ads) {
                    // Matches by provider id and unit id rather than by campaign key, so a unit
                    // whose profile changed key still replaces its old entry.
                    if (ad.getProviderId() == providerId && newAd.getUnitId() == ad.getUnitId()) {
                        existingAd = ad;
                        break;
                    }
                }
                
                if (existingAd == null) {
                    // A new unit starts as NEED_CREATIVE. Its handled mark is cleared so that
                    // assets can be fetched for it.
                    createAdStatus(newAd.getKey(), CreativeState.NEED_CREATIVE.ordinal(), 
                                 newAd.getImpressionLimit(), newAd.isPersistent());
                    newAd.setState(CreativeState.NEED_CREATIVE);
                    this.ads.add(newAd);
                    this.adListener.clearHandled(newAd);
                } else {
                    // When every asset is already on disk, the creative is checked again against
                    // the policy limit and set READY or NEED_CREATIVE. When assets are missing, an
                    // existing ad that is not already NEED_CREATIVE is moved back to
                    // NEED_CREATIVE.
                    if (MediaFiles.allPresent(this.adListener.getContext(), newAd.getAssets())) {
                        if (!AdValidator.validateCreative(
                                this.adListener.getContext(), newAd, 
                                this.sdkEnvironment.getAdConfig().getPolicy().getLimit())) {
                            this.adListener.clearHandled(existingAd);
                            setAdStatusType(newAd.getKey(), CreativeState.NEED_CREATIVE.ordinal());
                            Logger4.logDebug("Post processing error");
                        } else {
                            setAdStatusType(newAd.getKey(), CreativeState.READY.ordinal());
                        }
                    } else if (existingAd.getState() != CreativeState.NEED_CREATIVE) {
                        this.adListener.clearHandled(existingAd);
                        setAdStatusType(newAd.getKey(), CreativeState.NEED_CREATIVE.ordinal());
                    }
                    
                    // Carries the owner reference over, and the stored counters are copied onto
                    // the new profile so it keeps its impressions and loads.
                    newAd.setOwnerRef(existingAd.getOwnerRef());
                    AdStatus status = this.adStatuses.get(newAd.getKey());
                    if (status != null) {
                        newAd.setState(CreativeState.values()[status.state]);
                        newAd.setLastImpression(status.lastImpression);
                        newAd.setImpressions(status.impressions);
                        newAd.setImpressionCount(status.impressions);
                        newAd.setLoads(status.loads);
                        // A server limit other than -1 replaces a different stored limit and is
                        // saved through setAdStatusType. With a stored 3 and a new 5, the status
                        // becomes 5 and the state stays unchanged.
                        if (newAd.getImpressionLimit() != -1 && 
                            newAd.getImpressionLimit() != status.impressionLimit) {
                            status.impressionLimit = newAd.getImpressionLimit();
                            setAdStatusType(newAd.getKey(), newAd.getState().ordinal());
                        }
                    }
                    // Removing and adding moves the unit to the end of this.ads. The outer loop
                    // walks filteredAds, so changing this.ads here does not disturb it.
                    this.ads.remove(existingAd);
                    this.ads.add(newAd);
                }
                
                for (String key : newAd.getTracking().getKeys()) {
                    this.exposureTracker.trackKey(key, newAd.getTracking().getValue(key));
                }
            }
            
            // Only this provider's ads with a db id of -1 or lower are checked. Ads given ids by
            // resolveProfile or by the database are left alone.
            for (AdData2 ad : this.ads) {
                if (ad.getProviderId() == providerId && ad.getDbId() <= -1) {
                    boolean found = false;
                    for (AdData2 newAd : filteredAds) {
                        if (ad.getProviderId() == providerId && ad.getUnitId() == newAd.getUnitId()) {
                            found = true;
                            break;
                        }
                    }
                    // An ad that is missing from the new list stays in this.ads but is marked
                    // deleted and its handled mark cleared. The entry itself goes on session
                    // cleanup or at the next full load.
                    if (!found && ad.getState() != CreativeState.MARK_DELETED) {
                        setAdStatusType(ad.getKey(), CreativeState.MARK_DELETED.ordinal());
                        ad.setState(CreativeState.MARK_DELETED);
                        this.adListener.clearHandled(ad);
                    }
                }
            }
            
            // Caches the raw response per provider. Its timestamp drives hasExpiredAdList, and
            // loadAdList reads it back at the next full load.
            String cacheKey = this.storage.networkKey(providerId, ".ad_list");
            this.storage.validateEntry(cacheKey, responseData.toString());
            applyAdList(this.ads);
        } catch (Throwable t) {
            ErrorReporter.report(this.eventSink, t);
        }
    }

    /**
     * Rebuilds the whole config list. Configs of other providers are kept as clones with counts
     * and sleep time reset. This provider's configs are parsed fresh and filtered by
     * isSourceEligible. Stored daily stats are added back into every config's counts before the
     * list is swapped in and DATA_AD_SOURCE_CONFIG_CHANGED is dispatched.
     */
    private void handleAdSourceUpdate(int providerId, JSONArray configArray) {
        List<PlacementSettings> configs = new LinkedList<PlacementSettings>();
        for (PlacementSettings existing : this.sourceConfigs) {
            if (existing.getHeight() != providerId) {
                try {
                    PlacementSettings copy = (PlacementSettings) existing.clone();
                    // Zeroes the counters so the daily-stat pass below can add them again without
                    // counting them twice.
                    copy.setPriority(0);
                    copy.setOrder(0);
                    copy.setCacheTime(0L);
                    configs.add(copy);
                } catch (CloneNotSupportedException e) {
                    Logger4.logException(e);
                }
            }
        }
        
        // Walking backwards appends this provider's configs in reverse array order after the kept
        // ones.
        for (int i = configArray.length() - 1; i >= 0; i--) {
            JSONObject configData = configArray.optJSONObject(i);
            if (configData != null) {
                try {
                    PlacementSettings config = new PlacementSettings();
                    // The config's width holds the unit id and its height holds the provider id.
                    // Other code looks up providers and units through these two fields.
                    config.setWidth(configData.getInt("unit_id"));
                    config.setHeight(configData.getInt("provider_id"));
                    
                    JSONArray placementGroups = configData.getJSONArray("placement_groups");
                    String[] placements = new String[placementGroups.length()];
                    for (int j = placementGroups.length() - 1; j >= 0; j--) {
                        placements[j] = placementGroups.getString(j);
                    }
                    config.setTags(placements);
                    
                    config.setScale(configData.getDouble("weight"));
                    config.setDescription(configData.getString("type"));
                    config.setTitle(configData.getString("pkey"));
                    config.setExtras(configData.getJSONObject("props"));
                    // Missing optional fields get defaults: no sleep time, has_video true,
                    // is_dynamic_price false, guard_time 0, global_fill_rate 1.0 and layer 2.
                    config.setCacheTime(configData.optLong("get_up_time", 0L));
                    config.setAutoPlay(configData.optBoolean("has_video", true));
                    config.setMuted(configData.optBoolean("is_dynamic_price", false));
                    config.setPriority(0);
                    config.setOrder(0);
                    config.setLoadTime(configData.optLong("guard_time", 0L));
                    config.setRatio(configData.optDouble("global_fill_rate", 1.0));
                    config.setNetwork(AdNetwork.fromJson(configData.optJSONObject("audience_targeting")));
                    config.setRefreshRate(configData.optInt("layer", 2));
                    config.setAdModel(FrequencyCaps.fromJson(configData.optJSONObject("impression_setting")));
                    
                    // Keeps the last request time of a config with the same unit id, whichever
                    // provider it had, so a rebuilt config still carries the request stamp set by
                    // requestAd.
                    for (PlacementSettings existing : this.sourceConfigs) {
                        if (existing.getWidth() == config.getWidth()) {
                            config.setExpireTime(existing.getExpireTime());
                            break;
                        }
                    }
                    
                    if (isSourceEligible(config)) {
                        configs.add(config);
                    }
                } catch (Throwable t) {
                    ErrorReporter.report(this.eventSink, t);
                }
            }
        }
        
        // Adds each stored day's request and success counts to the first config with that unit id,
        // so the counts add up over every day kept in the database. With days of 5/2 and 4/1,
        // priority becomes 9 and order becomes 3.
        for (DailyStat stat : this.dailyStats) {
            for (PlacementSettings config : configs) {
                if (config.getWidth() == stat.unitId) {
                    config.setPriority(config.getPriority() + stat.requestCount);
                    int order = config.getOrder();
                    config.setOrder(order + stat.successCount);
                    break;
                }
            }
        }
        
        // The swap happens under the same lock that getSources uses, so a reader sees either the
        // old list or the new one.
        synchronized (this) {
            this.sourceConfigs = configs;
            if (this.eventSink != null) {
                Bundle event = new Bundle();
                event.putInt("type", EventType.DATA_AD_SOURCE_CONFIG_CHANGED.ordinal());
                this.eventSink.dispatch(event);
            }
        }
    }

    /**
     * Matches by key, marks both the list entry and the given ad READY, copies the owner onto the
     * given ad and saves reuse and size. When no entry matches, the given ad is set inactive and
     * false is returned.
     */
    public boolean markReady(AdData2 ad, boolean isReused, long totalSize) {
        boolean foundMatch = false;
        if (this.ads != null && this.ads.size() > 0) {
            for (AdData2 existingAd : this.ads) {
                if (existingAd.getKey().equals(ad.getKey())) {
                    existingAd.setState(CreativeState.READY);
                    ad.setState(CreativeState.READY);
                    ad.setOwner(existingAd.getOwner());
                    updateAdStatus(ad.getKey(), CreativeState.READY.ordinal(), isReused, totalSize);
                    foundMatch = true;
                    break;
                }
            }
        }
        if (!foundMatch) {
            ad.setActive(false);
        }
        return foundMatch;
    }

    /**
     * Updates every list entry with the key, because the loop has no break. The given ad is set to
     * NEED_CREATIVE even when no entry matches.
     */
    public void markNeedCreative(AdData2 ad) {
        if (this.ads != null && this.ads.size() > 0) {
            for (AdData2 existingAd : this.ads) {
                if (existingAd.getKey().equals(ad.getKey())) {
                    existingAd.setState(CreativeState.NEED_CREATIVE);
                    setAdStatusType(ad.getKey(), CreativeState.NEED_CREATIVE.ordinal());
                }
            }
        }
        ad.setState(CreativeState.NEED_CREATIVE);
    }

    /**
     * Sets each ad's TTL, then replaces this.ads and dispatches DATA_ADLIST_CHANGED when a
     * dispatcher exists.
     */
    private void applyAdList(List<AdData2> ads) {
        long defaultTtl = this.sdkEnvironment.getAdConfig().getDefaultTtl();
        for (AdData2 ad : ads) {
            setAdTtl(ad, defaultTtl);
        }
        this.ads = ads;
        if (this.eventSink != null) {
            Bundle event = new Bundle();
            event.putInt("type", EventType.DATA_ADLIST_CHANGED.ordinal());
            this.eventSink.dispatch(event);
        }
    }

    /**
     * Sets no TTLs, because resolveProfile has already set one for the new ad. It sends
     * DATA_ADLIST_CHANGED with is_unit_resolved set to 1. When the group name is not blank it also
     * sends DATA_UNIT_RESOLVE_COMPLETE, and both events carry the request info.
     */
    private void applyResolvedList(List<AdData2> ads, String placementGroupName, int unitId, InternalRequestInfo requestInfo) {
        this.ads = ads;
        if (this.eventSink != null) {
            Bundle event = new Bundle();
            event.putInt("type", EventType.DATA_ADLIST_CHANGED.ordinal());
            event.putInt("is_unit_resolved", 1);
            this.putRequestInfo(event, placementGroupName, unitId, requestInfo);
            this.eventSink.dispatch(event);
            
            if (!StringUtils2.isBlank(placementGroupName)) {
                Bundle completeEvent = new Bundle();
                completeEvent.putInt("type", EventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal());
                this.putRequestInfo(completeEvent, placementGroupName, unitId, requestInfo);
                this.eventSink.dispatch(completeEvent);
            }
        }
    }

    /**
     * Runs a chain of checks and returns false at the first failure: a known campaign, assets on
     * disk, READY state, a named group, a placement-group match, a live TTL, target groups, a
     * present config and, last, frequency capping. Any throwable is reported and gives false.
     */
    public boolean canResolveAd(String unitName, String campaignId) {
        try {
            AdData2 ad = getAdForCampaign(campaignId);
            if (ad == null) {
                return false;
            }
            
            if (!MediaFiles.allPresent(this.adListener.getContext(), ad.getAssets())) {
                return false;
            }
            
            if (ad.getState() != CreativeState.READY) {
                return false;
            }
            
            PlacementGroup group = this.sdkEnvironment.getGroup(unitName);
            if (group == null || group.getName() == null) {
                return false;
            }
            
            // The ad fits when any of its placement names resolves to a group that contains
            // unitName.
            boolean matchesGroup = false;
            for (String groupName : ad.getPlacementNames()) {
                PlacementGroup adGroup = this.sdkEnvironment.getPlacementGroup(groupName);
                if (adGroup != null && adGroup.containsPlacement(unitName)) {
                    matchesGroup = true;
                    break;
                }
            }
            if (!matchesGroup) {
                return false;
            }
            
            long now = this.sdkEnvironment.getClock().now();
            if (!AdValidator.isWithinTtl(ad, now)) {
                return false;
            }
            
            // Copies the active group names into a set for AdValidator.matchesTargets.
            List<String> activeGroups = this.sdkEnvironment.getGroupNames();
            Set<String> activeGroupSet = new HashSet<String>();
            for (String groupName : activeGroups) {
                activeGroupSet.add(groupName);
            }
            if (!AdValidator.matchesTargets(ad.getTargetGroups(), activeGroupSet)) {
                return false;
            }
            
            ServingConfig adConfig = this.sdkEnvironment.getAdConfig();
            if (adConfig == null) {
                return false;
            }
            
            // Frequency caps come from the config for the caller's group name, not for the group
            // that matched the ad.
            FrequencyCaps adModel = adConfig.getFreqCaps(group.getName());
            int regionId = this.sdkEnvironment.getRegionId();
            boolean bypassCapping = false;
            // Returns true only when AdValidator.isCapped returns false for this ad. Any
            // exception returns false.
            return !AdValidator.isCapped(ad, now, adModel, regionId, bypassCapping, 
                                         this.exposureTracker, this.adListener.getMode());
                                         
        } catch (Throwable t) {
            ErrorReporter.report(this.eventSink, t);
            return false;
        }
    }

    @Override
    public void refresh() {
        synchronized (this.ads) {
            for (AdData2 ad : this.ads) {
                ad.setOwner((AdOwner) null);
            }
        }
        if (AppSettings.debugMode) {
            Logger4.logDebug("    reset All Prefetch owner ");
        }
    }

    /**
     * Runs on the repository thread and clears only the owners whose group name equals groupName.
     * Ads without an owner are skipped.
     */
    public void releaseOwner(final String groupName) {
        runOnRepositoryThread(new Runnable() {
            public void run() {
                try {
                    for (AdData2 ad : AdRepository.this.ads) {
                        if (ad.getOwner() != null && ad.getOwner().getGroupName().equals(groupName)) {
                            ad.setOwner((AdOwner) null);
                            if (AppSettings.debugMode) {
                                Logger4.logDebug("    [" + groupName + "][" + ad.getName() + 
                                               "] Prefetch release owner " + groupName);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger4.logException(e);
                }
            }
        });
    }

    @Override
    public long getLastShown(String groupName) {
        long time = this.contextSource.getLongSetting(groupName);
        if (time == 0) {
            time = this.contextSource.getLastUpdateTime() + 600 * 1000;
        }
        return time;
    }

    @SuppressWarnings("unchecked")
    private void resolveProfile(int providerId, int unitId, String placementGroupName, 
            String placementName, JSONObject profileData, JSONObject requestParams, 
            HashMap<String, CacheEntry2> metadata) {
			 AdData2 ad = null;
			 InternalRequestInfo requestInfo = null;
			 boolean hasNewAd = false;
			 String pendingKey = null;
			 LinkedList<AdData2> newAds = null;
			
			 try {
			     // Parse request info
			     requestInfo = parseRequestInfo(requestParams);
			     // With request info, the group name comes from it. Without it, the placement
			     // group name is used and all armed timeouts are cancelled.
			     String groupName = placementGroupName;
			     if (requestInfo != null) {
			         requestInfo.setUnitId(unitId);
			         groupName = requestInfo.getGroupName();
			     } else {
			         cancelAllPending();
			     }
			     // The pending key matches the one requestAd stored when the group name and unit
			     // id are the same, for example "feed 12".
			     pendingKey = formatTemplate(groupName, unitId);
			
			     // Parse ad data
			     ad = AdData2.fromJson(profileData);
			     if (ad == null) {
			         return;
			     }
			
			     // A profile that names a creative needs a CustomEventAdapter under that key in
			     // metadata, and otherwise it is dropped. The entry is removed from metadata, so
			     // it is used only once.
			     String creativeKey = ad.getCreativeKey();
			     if (creativeKey != null) {
			         if (metadata == null || !metadata.containsKey(creativeKey)) {
			             return;
			         }
			         Object adItem = metadata.get(creativeKey).getValue();
			         if (!(adItem instanceof CustomEventAdapter)) {
			             return;
			         }
			         ad.setCreative((CustomEventAdapter) adItem);
			         metadata.remove(creativeKey);
			     }
			
			     // Check block key
			     if (isBlocked2(ad.getBlockKey())) {
			         return;
			     }
			
			     int dbId;
			     if (ad.isPersistent()) {
			         // Persistent ads get their id from the database
			         dbId = adDatabase.insertAd(profileData.toString());
			     } else {
			         // Non-persistent ads take ids from a counter starting at 99999
			         dbId = syntheticIdCounter++;
			     }
			     // Persistent ads get the id returned by the database insert, and other ads take
			     // the next counter value.
			     ad.setDbId(dbId);
			
			     // Apply ad ownership
			     if (!StringUtils2.isBlank(groupName)) {
			         AdOwner owner = new AdOwner();
			         owner.setGroupName(groupName);
			         owner.setTimeout(this.getLastShown(groupName));
			         ad.setOwner(owner);
			
			         if (AppSettings.debugMode) {
			             Logger4.logDebug(
			                 "    [" + groupName + "][" + ad.getName() + 
			                 "] Prefetch add owner " + owner.toString()
			             );
			         }
			     }
			
			     // An ineligible ad is discarded at this point, even though it has already been
			     // stored and given an owner. The finally block then releases the callback.
			     if (!isAdEligible(ad)) {
			         return;
			     }
			     
			     // 初始化TTL
			     setAdTtl(ad, this.sdkEnvironment.getAdConfig().getDefaultTtl());
			     
			     // 创建新的广告列表，保留原有广告
			     newAds = new LinkedList<AdData2>();
			     
			     // 1. 首先添加所有现有的广告
			     newAds.addAll(this.ads);
			     
			     // 2. 添加新广告
			     newAds.add(ad);
			     
			     // 3. 创建新广告的状态
			     createAdStatus(ad.getKey(), ad.getState().ordinal(), 
			                   ad.getImpressionLimit(), ad.isPersistent());
			     
			     // 4. 添加到曝光追踪器
			     if (ad.isPersistent()) {
			         for (String trackingKey : ad.getTracking().getKeys()) {
			             this.exposureTracker.trackKey(trackingKey, ad.getTracking().getValue(trackingKey));
			         }
			     }
			     
			     // Set as the last step, so any exception before it leads to the release path
			     // instead of the success path.
			     hasNewAd = true;
			
			 } catch (Throwable t) {
			     ErrorReporter.report(this.eventSink, t);
			 } finally {
			     try {
			         // The list is swapped in before the callback runs, so the callback already
			         // finds the ad in this.ads.
			         if (hasNewAd && newAds != null) {
			             applyResolvedList(newAds, placementGroupName, unitId, requestInfo);
			             finishResolve(pendingKey, ad);
			         } else {
			             completeResolveWithoutAd(placementGroupName, unitId, pendingKey, requestInfo);
			         }
			     } catch (Throwable t) {
			         ErrorReporter.report(this.eventSink, t);
			     }
			 }
			}


    /**
     * Returns null when the parameters have no "request_info" or when parsing fails. A failure is
     * logged.
     */
    private InternalRequestInfo parseRequestInfo(JSONObject params) {
        if (params != null && params.has("request_info")) {
            try {
                return InternalRequestInfo.parse(params.getJSONObject("request_info"));
            } catch (Exception e) {
                Logger4.logException(e);
            }
        }
        return null;
    }

    /**
     * Derives the pending key the same way resolveProfile does, so it releases the same callback
     * that a profile would have served, then dispatches the completion event.
     */
    private void handleNoAdProfile(int providerId, int unitId, String placementGroupName, JSONObject eventData) {
        Logger4.logDebug("onNoAdProfile for provider (%d) : \n%d, %s", providerId, unitId, placementGroupName);
        
        try {
            InternalRequestInfo requestInfo = parseRequestInfo(eventData);
            String groupName = placementGroupName;
            if (requestInfo != null) {
                requestInfo.setUnitId(unitId);
                groupName = requestInfo.getGroupName();
            } else {
                cancelAllPending();
            }
            
            String pendingKey = formatTemplate(groupName, unitId);
            completeResolveWithoutAd(placementGroupName, unitId, pendingKey, requestInfo);
            
        } catch (Throwable t) {
            ErrorReporter.report(this.eventSink, t);
        }
    }

    /**
     * Tags the request data with the provider id and forwards it as AD_NETWORK_REQUEST. It then
     * counts the request, and a result of 1 as a success, in today's stat, in the database and in
     * the live config.
     */
    private void handleAdNetworkRequest(int providerId, JSONObject requestData) {
        try {
            TrackingParams.put(requestData, ParamKey.PROVIDER_ID, providerId);
            
            if (this.eventSink != null) {
                Bundle event = new Bundle();
                event.putString("props", requestData.toString());
                event.putInt("type", EventType.AD_NETWORK_REQUEST.ordinal());
                this.eventSink.dispatch(event);
            }
            
            long now = System.currentTimeMillis();
            // Gets the start of the current UTC day. For now equal to 1000000000000, the remainder
            // is 6400000 and todayStart is 999993600000.
            long todayStart = now - (now % 86400000L);
            int unitId = requestData.getInt("unit_id");
            int result = requestData.getInt("result");
            
            DailyStat stat = null;
            for (DailyStat s : this.dailyStats) {
                if (s.unitId == unitId && s.dayStart == todayStart) {
                    stat = s;
                    break;
                }
            }
            
            if (stat == null) {
                stat = new DailyStat();
                stat.unitId = unitId;
                stat.dayStart = todayStart;
                stat.requestCount = 0;
                stat.successCount = 0;
                this.dailyStats.add(stat);
            }
            
            stat.requestCount++;
            if (result == 1) {
                stat.successCount++;
            }
            
            // The running totals are saved after every request, so they survive a restart.
            this.adDatabase.saveDailyStat(stat.unitId, stat.dayStart, stat.requestCount, stat.successCount);
            
            // The live config gets the same increments, so scoreCandidate sees them without
            // waiting for another source update. With priority 9 and order 3, a success gives 10
            // and 4.
            for (PlacementSettings config : this.sourceConfigs) {
                if (config.getWidth() == stat.unitId) {
                    config.setPriority(config.getPriority() + 1);
                    if (result == 1) {
                        config.setOrder(config.getOrder() + 1);
                    }
                    break;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(this.eventSink, t);
        }
    }

    /**
     * Packs each of the provider's ads into a SlotInfo. slotId is the provider id, name is the
     * unit id as text, label is the ad label, width is the db id and height is the state ordinal.
     */
    public List<SlotInfo> getAdSummaries(int providerId) {
        List<SlotInfo> summaries = new LinkedList<SlotInfo>();
        for (AdData2 ad : this.ads) {
            if (ad.getProviderId() == providerId) {
                SlotInfo info = new SlotInfo();
                info.slotId = providerId;
                info.name = String.valueOf(ad.getUnitId());
                info.label = ad.getLabel();
                info.width = ad.getDbId();
                info.height = ad.getState().ordinal();
                summaries.add(info);
            }
        }
        return summaries;
    }

    /**
     * Only for ADLIST providers. Reads the cached ad list, checks again the ads whose assets are
     * all on disk and appends every listed ad to the given list. Status changes apply only to keys
     * that already have a status.
     */
    private void loadAdList(Provider provider, List<AdData2> ads) {
        if (provider.type.equals("ADLIST")) {
            try {
                JSONObject data = readAdListJson(provider.providerId);
                if (data != null) {
                    AdList adList = AdList.fromJson(data);
                    if (adList != null) {
                        for (AdData2 ad : adList.getAds()) {
                            if (MediaFiles.allPresent(this.adListener.getContext(), ad.getAssets())) {
                                if (!AdValidator.validateCreative(this.adListener.getContext(), 
                                    ad, this.sdkEnvironment.getAdConfig().getPolicy().getLimit())) {
                                    setAdStatusType(ad.getKey(), CreativeState.NEED_CREATIVE.ordinal());
                                    Logger4.logDebug("Post processing error");
                                } else {
                                    setAdStatusType(ad.getKey(), CreativeState.READY.ordinal());
                                }
                            }
                            ads.add(ad);
                        }
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(this.eventSink, t);
            }
        }
    }

    /**
     * Returns whatever the cache holds under the provider's ".ad_list" key.
     */
    public JSONObject readAdListJson(int providerId) {
        return this.storage.readNetworkJson(providerId, ".ad_list");
    }

    /**
     * Used after the first load. It keeps the parsed source in memory when present, builds and
     * starts new providers, releases every pending callback, swaps in the new providers and then
     * stops the old ones. The load completes at once only when there are no providers, and
     * otherwise waits for READY.
     */
    private void reloadAdSource() {
        this.cancelRunnable(refreshTask);
        runOnRepositoryThread(new Runnable() {
            public void run() {
                try {
                    if (adSource == null) {
                        JSONObject sourceData = storage.readJson(".ad_source");
                        if (sourceData != null) {
                            adSource = AdSourceConfig.fromJson(sourceData);
                        }
                    }
                    
                    SparseArray<ScriptAdProvider> newProviders = new SparseArray<ScriptAdProvider>();
                    if (adSource != null) {
                        adListener.setPrimary(adSource.appConfig);
                        for (int i = 0; i < adSource.providers.size(); i++) {
                            Provider config = adSource.providers.valueAt(i);
                            ScriptAdProvider provider = new ScriptAdProvider(
                                AdRepository.this, 
                                adSource.appConfig, 
                                adSource.inventories, 
                                config, 
                                adSource.unitsByProvider.get(config.providerId)
                            );
                            newProviders.put(config.providerId, provider);
                        }
                    }
                    
                    // The engine is reset before the new providers start, so they do not inherit
                    // the old providers' script state.
                    ScriptEngine.reset();
                    for (int i = 0; i < newProviders.size(); i++) {
                        newProviders.valueAt(i).start();
                    }
                    
                    // Requests made against the old providers can no longer be answered, so their
                    // callbacks are released and the map is emptied.
                    synchronized (pendingRequests) {
                        for (AdCallback2 callback : pendingRequests.values()) {
                            callback.onRelease();
                        }
                        pendingRequests.clear();
                    }
                    
                    SparseArray<ScriptAdProvider> oldProviders = providers;
                    providers = newProviders;
                    
                    for (int i = 0; i < oldProviders.size(); i++) {
                        oldProviders.valueAt(i).stop();
                    }
                    
                } catch (Throwable t) {
                    ErrorReporter.report(eventSink, t);
                    notifyLoadComplete(false);
                    return;
                }
                if (providers.size() == 0) {
                    notifyLoadComplete(true);
                }
            }
        });
    }

	/**
	 * Fails at once with notifyLoadComplete(false) when any piece of the environment is missing,
	 * when the DPI override or region id is -1, or when no ".ad_source" is cached. Otherwise it
	 * runs the full load on the repository thread.
	 */
	private void loadAdSource() {
        if (this.sdkEnvironment == null || 
            this.sdkEnvironment.getAdConfig() == null || 
            this.sdkEnvironment.getPlacementGroups() == null || 
            this.sdkEnvironment.getRegionId() == -1 || 
            this.sdkEnvironment.getGroupSet() == null || 
            ScreenInfo.getDpiOverride() == -1 || 
            !this.storage.exists(".ad_source")) {
            notifyLoadComplete(false);
        } else {
            this.cancelRunnable(refreshTask);
            runOnRepositoryThread(new Runnable() {
                public void run() {
                    loading = true;
                    try {
                        // Load ad statuses from database
                        List<AdStatus> loadedStatuses = adDatabase.loadStatuses();
                        for (AdStatus status : loadedStatuses) {
                            adStatuses.put(status.key, status);
                        }
                        
                        // Clean up old statuses and ads
                        adDatabase.cleanupStatuses();
                        long now = System.currentTimeMillis();
                        // Deletes database rows older than the start of today minus the retention
                        // period. With a retention of 7 days, rows from before midnight UTC seven
                        // days ago are removed.
                        long todayStart = now - (now % 86400000L);
                        long cacheMaxAge = sdkEnvironment.getAdConfig().getRetentionMs();
                        adDatabase.deleteOlderThan(todayStart - cacheMaxAge);
                        dailyStats = adDatabase.loadDailyStats();
                        
                        // Load ads from database
                        SparseArray<String> adData = adDatabase.loadAds();
                        List<AdData2> loadedAds = new LinkedList<AdData2>();
                        
                        // Each stored profile is parsed again. A row that does not parse, or whose
                        // key has no status, is deleted from the database.
                        for (int i = 0; i < adData.size(); i++) {
                            AdData2 ad = AdData2.fromJson(new JSONObject(adData.valueAt(i)));
                            if (ad != null) {
                                ad.setDbId(adData.keyAt(i));
                                if (adStatuses.containsKey(ad.getKey())) {
                                    loadedAds.add(ad);
                                } else {
                                    adDatabase.deleteAd(ad.getDbId());
                                }
                            } else {
                                Logger4.logDebug(
                                    "Get response from DB that is not a valid profile : %s", 
                                    adData.valueAt(i)
                                );
                                adDatabase.deleteAd(adData.keyAt(i));
                            }
                        }
                        
                        // Load ad sources
                        providers = new SparseArray<ScriptAdProvider>();
                        if (adSource == null) {
                            JSONObject sourceData = storage.readJson(".ad_source");
                            if (sourceData != null) {
                                adSource = AdSourceConfig.fromJson(sourceData);
                            }
                        }
                        
                        if (adSource != null) {
                            adListener.setPrimary(adSource.appConfig);
                            for (int i = 0; i < adSource.providers.size(); i++) {
                                Provider config = adSource.providers.valueAt(i);
                                // Appends each provider's cached ad list to the ads read from the
                                // database before the provider is built.
                                loadAdList(config, loadedAds);
                                ScriptAdProvider provider = new ScriptAdProvider(
                                    AdRepository.this, 
                                    adSource.appConfig, 
                                    adSource.inventories, 
                                    config, 
                                    adSource.unitsByProvider.get(config.providerId)
                                );
                                providers.put(config.providerId, provider);
                            }
                        }
                        
                        // Reset exposure tracker and validate ads
                        exposureTracker.reset();
                        long currentTime = sdkEnvironment.getClock().now();
                        Map<String, Boolean> activeAssets = new HashMap<String, Boolean>();
                        
                        Iterator<AdData2> iterator = loadedAds.iterator();
                        while (iterator.hasNext()) {
                            AdData2 ad = iterator.next();
                            String adKey = ad.getKey();
                            AdStatus status = adStatuses.get(adKey);
                            
                            if (status != null) {
                                ad.setState(CreativeState.values()[status.state]);
                                ad.setLastImpression(status.lastImpression);
                                ad.setImpressions(status.impressions);
                                ad.setImpressionCount(status.impressions);
                                ad.setLoads(status.loads);
                                ad.setImpressionLimit(status.impressionLimit);
                            } else {
                                Logger4.logDebug("Something wrong with campaign status!");
                                ad.setState(CreativeState.MARK_DELETED);
                            }
                            
                            // Keeps ads that are not deleted and whose expiry is not before now,
                            // and records their file names. Only image, video, remote-file and
                            // text-file assets are recorded, and other asset types are ignored.
                            if (ad.getState() != CreativeState.MARK_DELETED && ad.getExpiry() >= currentTime) {
                                // Mark active assets
                                for (Asset asset : ad.getAssets().values()) {
                                    switch (asset.getType()) {
                                        case IMAGE:
                                            activeAssets.put(((ImageAdItem) asset).getFileName(), true);
                                            break;
                                        case VIDEO:
                                            activeAssets.put(((VideoAdItem) asset).getFileName(), true);
                                            break;
                                        case REMOTE_FILE:
                                            activeAssets.put(((RemoteFileAdItem) asset).getFileName(), true);
                                            break;
                                        case TEXT_FILE:
                                            activeAssets.put(((TextFileAdItem) asset).getFileName(), true);
                                            break;
                                    }
                                }
                            } else {
                                // Remove expired or deleted ads
                                if (status != null) {
                                    // A database-backed ad is deleted and reported with size,
                                    // reuse and impressions when it took space. Other ads are
                                    // reported as expired when they took space. Either way the
                                    // status is dropped.
                                    if (ad.getDbId() != -1) {
                                        adDatabase.deleteAd(ad.getDbId());
                                        if (status.totalSize > 0) {
                                            JSONObject trackingData = TrackingParams.fromAdData(ad);
                                            TrackingParams.put(trackingData, ParamKey.TOTAL_FILE_SIZE, status.totalSize);
                                            TrackingParams.put(trackingData, ParamKey.REUSE, status.reuse);
                                            TrackingParams.put(trackingData, ParamKey.IMPRESSIONS, status.impressions);
                                            adListener.getReporter().report(trackingData);
                                        }
                                    } else if (status.totalSize > 0) {
                                        adListener.getReporter().reportExpired(
                                            ad.getUnitId(), 
                                            status.impressions, 
                                            status.totalSize, 
                                            ad.getLabel(), 
                                            ad.getSourceName()
                                        );
                                    }
                                    adStatuses.remove(ad.getKey());
                                }
                                // Ads without a status are also removed from the list here,
                                // without any report.
                                iterator.remove();
                            }
                        }
                        
                        // Clean cache directories
                        try {
                            // Runs in its own try, so a storage failure does not abort the load.
                            long cacheMaxAge2 = sdkEnvironment.getAdConfig().getCacheMaxAge();
                            long cleanupTime = System.currentTimeMillis();
                            String currentPath = SdkStorage.getInstance(
                                sdkEnvironment.getAppContext()).getCurrentPath();
                            String backupPath = SdkStorage.getInstance(
                                sdkEnvironment.getAppContext()).getBackupPath();
                            
                            if (SdkStorage.isExternalAvailable()) {
                                cleanCacheDir(currentPath, activeAssets, cleanupTime, cacheMaxAge2);
                            }
                            // The backup directory is scanned only when it differs from the
                            // current one. The current directory is scanned only when external
                            // storage is available.
                            if (!currentPath.equals(backupPath)) {
                                cleanCacheDir(backupPath, activeAssets, cleanupTime, cacheMaxAge2);
                            }
                        } catch (Throwable t) {
                            ErrorReporter.report(eventSink, t);
                        }
                        
                        ScriptEngine.reset();
                        for (int i = 0; i < providers.size(); i++) {
                            ScriptAdProvider provider = providers.valueAt(i);
                            provider.start();
                        }
                        
                        // loaded is set before the list is applied. applyAdList then dispatches
                        // DATA_ADLIST_CHANGED for the loaded list.
                        loaded = true;
                        applyAdList(loadedAds);
                        
                    } catch (Throwable t) {
                        ErrorReporter.report(eventSink, t);
                        loading = false;
                        notifyLoadComplete(false);
                        return;
                    }
                    loading = false;
                    // Without providers the load completes here. Otherwise the READY event
                    // completes it.
                    if (providers.size() == 0) {
                        notifyLoadComplete(true);
                    }
                }
            });
        }
    }

    public PlacementGroupSet getRequestSettings() {
        return this.sdkEnvironment.getGroupSet();
    }

    public ServingConfig getSdkSettings() {
        return this.sdkEnvironment.getAdConfig();
    }

    /**
     * Returns true before the first load. After that it returns true when an open provider with an
     * engine is an ADLIST one and some cached list has expired, or is an ad network that has not
     * yet sent its units.
     */
    public synchronized boolean needsFetch() {
        boolean needsUpdate = false;
        if (!this.loaded) {
            return true;
        }
        
        boolean hasExpiredAdList = hasExpiredAdList();
        for (int i = 0; i < this.providers.size(); i++) {
            ScriptAdProvider provider = this.providers.valueAt(i);
            if (provider.closed || provider.engine == null) {
                continue;
            }
            
            if (provider.config.type.equals("ADLIST") && hasExpiredAdList) {
                needsUpdate = true;
                break;
            }
            if (provider.config.isAdNetwork() && !provider.unitsSent) {
                needsUpdate = true;
                break;
            }
        }
        return needsUpdate;
    }

    /**
     * Asks every provider that has not yet sent its units to request ad data. The load completes
     * at once only when there are no providers.
     */
    private void startPendingProviders() {
        runOnRepositoryThread(new Runnable() {
            public void run() {
                try {
                    for (int i = 0; i < providers.size(); i++) {
                        if (!providers.valueAt(i).unitsSent) {
                            providers.valueAt(i).requestAdData();
                        }
                    }
                } catch (Throwable t) {
                    ErrorReporter.report(eventSink, t);
                    notifyLoadComplete(false);
                    return;
                }
                if (providers.size() == 0) {
                    notifyLoadComplete(true);
                }
            }
        });
    }

    @Override
    public void onEvent(Bundle event) {
        try {
            if (!this.shutDown) {
                EventType type = EventType.values()[event.getInt("type")];
                if (type == EventType.SESSION_END) {
                    startCleanup();
                } else if (type == EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE) {
                    boolean isAttached = event.getInt("result") == 1;
                    String campaignId = event.getString("campaign_id");
                    if (isAttached) {
                        this.attachedCampaigns.add(campaignId);
                    } else {
                        this.attachedCampaigns.remove(campaignId);
                    }
                } else if (type == EventType.SDK_SHUT_DOWN) {
                    this.shutDown = true;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(this.eventSink, t);
        }
    }

    private final EventType[] listenedEvents = new EventType[] { 
        EventType.SESSION_END, 
        EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE, 
        EventType.SDK_SHUT_DOWN 
    };
    
    @Override
    public List<EventType> getEventTypes() {
        // Returns a fixed-size list backed by the array. The dispatcher uses it to route only
        // these three types here.
        return Arrays.asList(listenedEvents);
    }

    private void startCleanup() {
        // Cleanup runs on the repository thread over snapshot copies of the ad list and the attached set.
        // Removals here change adStatuses and the database, not this.ads.
        Thread worker = new Thread(new GuardedTask(this.eventSink) {
            @Override
            public void execute() {
                if (ads != null && attachedCampaigns != null && adStatuses != null && 
                    sdkEnvironment.getAdConfig() != null) {
                    
                    List<AdData2> currentAds = new LinkedList<AdData2>();
                    currentAds.addAll(ads);
                    Set<String> attached = new HashSet<String>();
                    attached.addAll(attachedCampaigns);
                    
                    long cacheMaxAge = sdkEnvironment.getAdConfig().getCacheMaxAge();
                    long cleanupTime = System.currentTimeMillis();
                    long now = sdkEnvironment.getClock().now();
                    Map<String, Boolean> activeAssets = new HashMap<String, Boolean>();
                    
                    Iterator<AdData2> iterator = currentAds.iterator();
                    while (iterator.hasNext()) {
                        AdData2 ad = iterator.next();
                        String adKey = ad.getKey();
                        AdStatus status = adStatuses.get(adKey);
                        
                        // The copy holds the same ad objects as this.ads, so marking a status-less
                        // ad deleted here also changes it in the live list.
                        if (status == null && ad.getState() != CreativeState.MARK_DELETED) {
                            if (AppSettings.debugMode) {
                                Logger4.logDebug(
                                    "Something wrong with campaign [" + adKey + "] status " + ad.getState()
                                );
                            }
                            ad.setState(CreativeState.MARK_DELETED);
                        }
                        
                        // A view that is not attached no longer needs its creative adapter, so the
                        // adapter is dropped.
                        if (!ad.isAttached() && ad.getCreative() != null) {
                            ad.setCreative((CustomEventAdapter) null);
                        }
                        
                        // An attached campaign keeps its files even when it is expired or deleted.
                        // AdValidator.markAssets is then given the collected file names.
                        if (attached.contains(adKey) || (ad.getState() != CreativeState.MARK_DELETED && 
                            ad.getExpiry() >= now)) {
                            // Keep active assets
                            for (Asset asset : ad.getAssets().values()) {
                                switch (asset.getType()) {
                                    case IMAGE:
                                        activeAssets.put(((ImageAdItem) asset).getFileName(), true);
                                        break;
                                    case VIDEO:
                                        activeAssets.put(((VideoAdItem) asset).getFileName(), true);
                                        break;
                                    case REMOTE_FILE:
                                        activeAssets.put(((RemoteFileAdItem) asset).getFileName(), true);
                                        break;
                                    case TEXT_FILE:
                                        activeAssets.put(((TextFileAdItem) asset).getFileName(), true);
                                        break;
                                }
                            }
                            AdValidator.markAssets(ad, activeAssets);
                        } else {
                            // Clean up expired ads
                            if (status != null) {
                                if (ad.getDbId() != -1) {
                                    // Unlike loadAdSource, only persistent ads are deleted from
                                    // the database here. The size report is sent either way.
                                    if (ad.isPersistent()) {
                                        adDatabase.deleteAd(ad.getDbId());
                                    }
                                    if (status.totalSize > 0) {
                                        JSONObject trackingData = TrackingParams.fromAdData(ad);
                                        TrackingParams.put(trackingData, ParamKey.TOTAL_FILE_SIZE, status.totalSize);
                                        TrackingParams.put(trackingData, ParamKey.REUSE, status.reuse);
                                        TrackingParams.put(trackingData, ParamKey.IMPRESSIONS, status.impressions);
                                        adListener.getReporter().report(trackingData);
                                    }
                                } else if (status.totalSize > 0) {
                                    adListener.getReporter().reportExpired(
                                        ad.getUnitId(), 
                                        status.impressions, 
                                        status.totalSize, 
                                        ad.getLabel(), 
                                        ad.getSourceName()
                                    );
                                }
                                adStatuses.remove(ad.getKey());
                            }
                            iterator.remove();
                        }
                    }
                    
                    String currentPath = SdkStorage.getInstance(sdkEnvironment.getAppContext()).getCurrentPath();
                    String backupPath = SdkStorage.getInstance(sdkEnvironment.getAppContext()).getBackupPath();
                    if (SdkStorage.isExternalAvailable()) {
                        cleanCacheDir(currentPath, activeAssets, cleanupTime, cacheMaxAge);
                    }
                    if (!currentPath.equals(backupPath)) {
                        cleanCacheDir(backupPath, activeAssets, cleanupTime, cacheMaxAge);
                    }
                }
            }
        });
        runOnRepositoryThread(worker);
    }

    /**
     * Looks only at file names with exactly one underscore, since split drops trailing empty
     * parts. "abc_def" is checked, while "a_b_c" and "abc_" are not. A checked file is deleted
     * when it is not active and its modification time is more than maxAge away from cleanupTime in
     * either direction.
     */
    private void cleanCacheDir(String directoryPath, Map<String, Boolean> activeAssets, 
                              long cleanupTime, long maxAge) {
        try {
            File directory = new File(directoryPath);
            if (directory.exists()) {
                for (File file : directory.listFiles()) {
                    String fileName = file.getName();
                    if (fileName.split("_").length == 2) {
                        try {
                            if (!activeAssets.containsKey(fileName) && 
                                Math.abs(cleanupTime - file.lastModified()) > maxAge) {
                                file.delete();
                                if (AppSettings.debugMode) {
                                    Logger4.logDebug("delete " + file.getName());
                                }
                            }
                        } catch (Throwable t) {
                            // A failure on one file is reported, and the loop goes on to the next
                            // file.
                            ErrorReporter.report(eventSink, t);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(eventSink, t);
        }
    }

    /**
     * Keeps the post-processed profile of a persistent campaign in the database, so a restart
     * loads the campaign as it was checked.
     */
    @Override
    public void setProfile(String key, String profile) {
        AdData2 ad = getAdForCampaign(key);
        // Only a persistent ad with a non-negative db id has a database row to update.
        if (ad != null && ad.isPersistent() && ad.getDbId() >= 0) {
            adDatabase.updateAd(ad.getDbId(), profile);
        }
    }

    public AdStatus getAdStatus(String key) {
        return this.adStatuses.get(key);
    }

    /**
     * Reads every stored profile, deletes the rows with its key and commits once at the end. Any
     * failure is reported.
     */
    public void restoreAds() {
        try {
            SparseArray<String> ads = this.adDatabase.loadAds();
            if (ads != null) {
                for (int i = 0; i < ads.size(); i++) {
                    AdData2 ad = AdData2.fromJson(new JSONObject(ads.valueAt(i)));
                    this.adDatabase.deleteAdByKey(ad.getKey());
                }
                this.adDatabase.commit();
            }
        } catch (Throwable t) {
            ErrorReporter.report(this.eventSink, t);
        }
    }

    public boolean isBlocked2(String blockKey) {
        return false;
    }

    /**
     * Answers only "ALLOWED_DELIVERY" queries. Any other type, or an exception, returns an empty
     * string.
     */
    public Object queryValue(String queryType, JSONObject params) {
        try {
            if (queryType != null && queryType.equals("ALLOWED_DELIVERY")) {
                return checkDeliveryAllowed(params);
            }
        } catch (Exception e) {
            Logger4.logException(e);
        }
        return "";
    }

    /**
     * Returns "N" when the delivery setting rejects the current SDK-clock time or the region. A
     * missing setting or a parse error gives "Y".
     */
    private String checkDeliveryAllowed(JSONObject params) {
        try {
            if (params != null && params.has("delivery_setting")) {
                DeliverySetting setting = DeliverySetting.fromJson(params.getJSONObject("delivery_setting"));
                long now = this.sdkEnvironment.getClock().now();
                
                if (!AdValidator.isTimeAllowed(setting, now)) {
                    return "N";
                }
                
                int regionId = this.sdkEnvironment.getRegionId();
                if (!AdValidator.isRegionAllowed(setting, regionId)) {
                    return "N";
                }
            }
        } catch (Exception e) {
            Logger4.logException(e);
        }
        return "Y";
    }

    /**
     * Returns true only when source refresh is enabled, the environment is not initialized and a
     * source key is set. The environment must also force a refresh, or the cache must be older
     * than the TTL. With a TTL of 60000 and a cache 90 s old, the result is true. The absolute
     * value also treats a clock that moved back as stale.
     */
    public synchronized boolean shouldRefreshSource() {
        boolean shouldRefresh = false;
        if (this.sdkEnvironment.getAdConfig() != null && 
            this.sdkEnvironment.getAdConfig().isSourceEnabled() && 
            !this.sdkEnvironment.isInitialized()) {
            
            long ttl = this.sourceTtl;
            String key = this.sourceKey;
            long lastUpdate = this.storage.getTimestamp(".ad_source");
            
            if (key != null && (this.sdkEnvironment.isForceRefresh() || 
                Math.abs(System.currentTimeMillis() - lastUpdate) > ttl)) {
                shouldRefresh = true;
            }
        }
        return shouldRefresh;
    }

    public synchronized boolean isChanged() {
        return this.adSourceChanged;
    }

    /**
     * Returns true when any ADLIST provider's cached list is older than refreshInterval. With
     * 600000 ms and a list saved 11 minutes ago, the result is true. Without a parsed source, an
     * enabled config or with an initialized environment it returns false.
     */
    public synchronized boolean hasExpiredAdList() {
        boolean hasExpired = false;
        if (this.adSource != null && 
            this.sdkEnvironment.getAdConfig() != null && 
            this.sdkEnvironment.getAdConfig().isSourceEnabled() && 
            !this.sdkEnvironment.isInitialized()) {
            
            for (int i = 0; i < this.adSource.providers.size(); i++) {
                Provider provider = this.adSource.providers.valueAt(i);
                if (provider.type.equals("ADLIST")) {
                    String key = this.storage.networkKey(provider.providerId, ".ad_list");
                    long lastUpdate = this.storage.loadTimestamp(key);
                    if (Math.abs(System.currentTimeMillis() - lastUpdate) > this.refreshInterval) {
                        hasExpired = true;
                        break;
                    }
                }
            }
        }
        return hasExpired;
    }

    /**
     * Starts the engine with no saved state. The first call does the full load, and later calls
     * rebuild the providers through reloadAdSource. A listener passed earlier and not yet called
     * is replaced.
     */
    public void startLoad(VisibilityListener listener) {
        this.loadCallback = listener;
        ScriptEngine.load((String) null);
        if (!this.loaded) {
            loadAdSource();
        } else {
            reloadAdSource();
        }
    }

    /**
     * Restores the script state that the READY handler saved. Before the first load it does the
     * full load, and afterwards it only nudges providers that have not sent their units.
     */
    public void startRefresh(VisibilityListener listener) {
        this.loadCallback = listener;
        ScriptEngine.load(getStorage().networkKey(0, ".script"));
        if (!this.loaded) {
            loadAdSource();
        } else {
            startPendingProviders();
        }
    }

    /**
     * Returns false when the environment is missing or not initialized. Otherwise, on the first
     * call, it adds the environment's cached ad with a NEED_CREATIVE status and marks the
     * repository loaded. That status is not persistent, so it is never written to the database.
     */
    private boolean initializeLoaded() {
        boolean success = true;
        if (this.sdkEnvironment == null || !this.sdkEnvironment.isInitialized()) {
            success = false;
        } else {
            if (!this.loaded) {
                AdData2 ad = this.sdkEnvironment.getCachedAd();
                if (ad != null) {
                    this.ads.add(ad);
                    AdStatus status = new AdStatus();
                    status.key = ad.getKey();
                    status.state = CreativeState.NEED_CREATIVE.ordinal();
                    status.impressionLimit = ad.getImpressionLimit();
                    adStatuses.put(ad.getKey(), status);
                }
                this.loaded = true;
            }
        }
        return success;
    }

    /**
     * Parses the config first, then clears the region-dirty flag and stores the JSON only when
     * storage.verify accepts it. The changed flag records whether the new updatedTime differs from
     * the previous one, with 0 used when there was none. Any failure returns false.
     */
    public synchronized boolean updateAdSource(JSONObject sourceData) {
        boolean success = true;
        try {
            AdSourceConfig config = AdSourceConfig.fromJson(sourceData);
            if (config == null) {
                success = false;
            } else {
                this.sdkEnvironment.setRegionDirty(false);
                if (!this.storage.verify(".ad_source", sourceData.toString())) {
                    success = false;
                } else {
                    long previousUpdate = (this.adSource != null) ? this.adSource.updatedTime : 0L;
                    this.adSource = config;
                    this.adSourceChanged = (this.adSource.updatedTime != previousUpdate);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(this.eventSink, t);
            success = false;
        }
        return success;
    }

    public synchronized void setConfig(long refreshInterval, long ttl, String key) {
        this.refreshInterval = refreshInterval;
        this.sourceTtl = ttl;
        // Compares while allowing null. From null to "k" marks the region dirty, and from "k" to
        // "k" does not.
        if (this.sourceKey == null ? key != null : !this.sourceKey.equals(key)) {
            this.sdkEnvironment.setRegionDirty(true);
        }
        this.sourceKey = key;
    }

    /**
     * The listener fires at most once per load. The changed flag is reset even when no listener is
     * waiting.
     */
    private void notifyLoadComplete(boolean success) {
        if (this.loadCallback != null) {
            this.loadCallback.onVisibilityChanged(success);
            this.loadCallback = null;
        }
        this.adSourceChanged = false;
    }

    public synchronized ContextInfo getExposureTracker() {
        return this.exposureTracker;
    }

    public PrefixedCache getStorage() {
        return this.storage;
    }

    /**
     * A profile with a VIDEO field takes its TTL from that video's getDuration2, and any other
     * profile takes the default TTL.
     */
    private void setAdTtl(AdData2 ad, long defaultTtl) {
        ad.setTtl(ad.hasField(AdField.VIDEO) ? 
                 ((VideoAdItem) ad.getField(AdField.VIDEO)).getDuration2() : 
                 defaultTtl);
    }

    /**
     * Uses the poll interval from the current settings, not the refreshInterval field that
     * hasExpiredAdList uses.
     */
    private long getRefreshInterval() {
        return this.getSdkSettings().getPollIntervalMs();
    }

    public Context getContext() {
        return this.contextSource.getContext();
    }

    /**
     * Statuses that are not persistent change only in memory and are lost when the repository is
     * rebuilt.
     */
    private void saveAdStatus(String key, AdStatus status) {
        if (status.persistent) {
            this.adDatabase.saveStatus(
                key, 
                status.state, 
                status.reuse, 
                status.totalSize, 
                status.lastImpression, 
                status.impressions, 
                status.loads, 
                status.impressionLimit
            );
        }
    }

    /**
     * Returns the text before the first space. "feed 12" gives "feed", while a key built without a
     * group, such as "12", gives "12".
     */
    private String getGroupName(String groupName) {
        return groupName.split(" ")[0];
    }

    /**
     * Takes the part after the first space: "feed 12" becomes "12". A key without a space is
     * returned whole.
     */
    private String getUnitKey(String unitKey) {
        // A group name that itself contains a space shifts the split: "top feed 12" yields "feed",
        // not "12".
        String[] parts = unitKey.split(" ");
        return parts.length > 1 ? parts[1] : unitKey;
    }

}
