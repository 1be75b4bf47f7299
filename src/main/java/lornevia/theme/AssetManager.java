/*
 * Matches ad campaigns to placement requests for an SDK host. It either serves a ready cached
 * campaign at once or parks the request as a waiting holder in holderGroups until a campaign
 * arrives or the holder's deadline passes. Requests come in through request, requestCampaign and
 * PRELOAD events, pass the readiness checks in dispatchRequestNow, and get a per-placement copy of
 * an AdData2 through an AdRegistry callback. When onAdLoadResult reports PROFILE_READY,
 * serveCampaign hands the campaign to waiting holders, while tasks posted to the two
 * DelayedTaskQueues retry serving or expire holders. holderGroups is shared between threads, is
 * guarded by locking the map object itself, and must be supplied through setHolderGroups before
 * any request is queued.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.torrobex.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * One object fills three roles: bus event subscriber, receiver of ad-load results, and store of
 * queued holders. The constructor registers it with the host for the first two.
 */
public class AssetManager implements EventHandler, AdLoadListener3,
        AdStore {
    // ---------------------------------------------------------------------------------------------
    // Properties
    private AdContext sdk = null;
    /**
     * Holds the cached ads. findAd picks one ad for a request, getAds builds a batch, and initAds
     * and setPriorities reload its data whenever the profile changes.
     */
    private AdCacheManager2 adSelector = null;
    SdkController host = null;
    /**
     * serveCampaign only checks this for null; it is otherwise not read here.
     */
    BitmapCache2 fillCache = null;
    /**
     * Queue for retry tasks (keyed by campaign id) and cancel tasks (keyed by holder name). While
     * it is null, no timed follow-up is scheduled and queued holders wait for a serve or a
     * failAll.
     */
    private DelayedTaskQueue loadCallback = null;
    /**
     * Holds requests deferred while the host reports a privacy block. It is drained by flushEvents
     * on CONFIG_UPDATE_FINISH and SDK_SHUT_DOWN.
     */
    private DelayedTaskQueue eventHandler = null;
    /**
     * Campaign ids whose media files were already checked this session. Each id is checked only
     * once, and the set is cleared on SESSION_END so files are checked again next session.
     */
    private Set<String> seenCampaignIds = new HashSet<String>();
    /**
     * Maps a generated group name to the holders waiting under it. Every reader and writer here
     * locks this map object, not the AssetManager.
     */
    private Map<String, CampaignStore> holderGroups = null;
    /**
     * Cleared on SDK_SHUT_DOWN and never set back here. After that every dispatch and preload
     * fails with flag 8, events are ignored and queue setters are no-ops.
     */
    private boolean enabled = true;
    /**
     * Written by the callback inside requestCampaign so that method can return the served copy, or
     * null on failure.
     */
    AdData2 lastServed = null;
    /**
     * getEventTypes reports exactly these types, and onEvent has a case for each of them.
     */
    private final EventType[] subscribedTypes = {
            EventType.SESSION_START,
            EventType.SESSION_END,
            EventType.DATA_PH_CFG_CHANGED,
            EventType.DATA_ADLIST_CHANGED,
            EventType.DATA_AD_SOURCE_CONFIG_CHANGED,
            EventType.DATA_SERVING_CFG_CHANGED,
            EventType.SDK_SHUT_DOWN,
            EventType.CONFIG_UPDATE_FINISH,
            EventType.PRELOAD
    };

    /**
     * The test-mode flag is read once here, so the selector keeps the mode it was built with.
     */
    public AssetManager(SdkController host, AdContext sdk, BitmapCache2 fillCache) {
        this.host = host;
        this.sdk = sdk;
        // The selector is created here with the test-mode flag, which is not read again later.
        this.adSelector = new AdCacheManager2(this.sdk.isTestMode());
        this.fillCache = fillCache;
        // Registering as listener and campaign manager hands this object to the host before the
        // constructor returns.
        this.host.setListener(this);
        this.host.setCampaignManager(this);
    }

    /**
     * Stores the caller's map itself rather than a copy, so holders queued here appear in the
     * caller's map.
     */
    public synchronized void setHolderGroups(HashMap<String, CampaignStore> groups) {
        this.holderGroups = groups;
    }
    // ---------------------------------------------------------------------------------------------
    // Format match to check any campaign fulfill the request condition
    private String matchGroup(AdData2 campaign, String key) {
        // A known key is returned unchanged. Otherwise every queued group name is scanned: its
        // audience tags are pulled out, and the first group whose tags match the campaign's
        // audiences wins. Groups without tags are skipped. Map iteration order decides between
        // several matches, and the result is null when none match.
        if (key == null || !holderGroups.containsKey(key)) {
            key = null;
            for (String request : holderGroups.keySet()) {
                List<String> requestAudiences = InternalRequestInfo.retrieveAudienceTags(request);
                if (requestAudiences != null) {
                    Set<String> value = new HashSet<String>();
                    value.addAll(requestAudiences);

                    if (AdValidator.matchesAudience(campaign.getAudiences(), value)) {
                        key = request;
                        break;
                    }
                }
            }
        }

        return key;
    }

    // ---------------------------------------------------------------------------------------------
    // Campaign asset refresh
    private void serveCampaign(AdData2 campaign, String key) {
        // Each of these must be set for anything to be served; otherwise the call silently does
        // nothing.
        if (sdk != null && fillCache != null && holderGroups != null && campaign != null
                && campaign.getPlacementIds() != null) {
            // A single timestamp drives both the TTL check and, later, the served time, so the two
            // agree.
            final long timestamp = sdk.getTimeSource().now();
            final boolean inWindow = AdValidator.isWithinTtl(campaign, timestamp);
            // The campaign must be inside its TTL and eligible for the current priority level and
            // host mode, or it is not served at all.
            final boolean matchPriority = AdValidator.isEligibleFor(campaign,
                    sdk.getPriorityLevel(), host.getMode());

            if (inWindow == false || matchPriority == false) {
                return;
            }

            // Everything below reads and changes holderGroups, so the map stays locked for the
            // whole serve.
            synchronized (holderGroups) {
                BillingType type = campaign.getBillingType();
                String[] groupPriority = campaign.getPlacementIds();

                // For CPD and CPH every placement listed by the campaign is served. Each holder in
                // each existing group gets the same copy, and the group is then emptied. A failed
                // copy ends the whole fan-out, not just the current placement.
                if (type == BillingType.CPD || type == BillingType.CPH) {
                    // Just serve to every slot
                    for (String match : groupPriority) {
                        CampaignStore group = holderGroups.get(match);
                        if (group == null) {
                            continue;
                        }

                        // The group type is looked up only to decide whether load times are
                        // recorded for stream groups.
                        PlacementGroup placementGroup = sdk.getGroup(match);
                        GroupType gType = null;
                        if (placementGroup != null) {
                            gType = placementGroup.getGroupType();
                        }
                        AdData2 cache = copyCampaign(placementGroup, campaign);
                        if (cache == null)
                            return;
                        for (RequestContext holder : group.getItems()) {
                            if (holder.getValue() instanceof AdRegistry) {
                                ((AdRegistry) holder.getValue()).register(
                                        holder.getName(), cache);
                            }

                            // For STREAM groups the load time is recorded under the holder name
                            // joined to the billing type with an underscore, for example holder
                            // "feed" gives "feed_CPD".
                            if (gType != null && gType == GroupType.STREAM) {
                                long nowTime = sdk.getTimeSource().now();
                                adSelector.recordLoadTime(nowTime, campaign, holder.getName()+"_"+type);
                            }
                        }
                        // The emptied store stays in the map under its placement id; only the
                        // other billing types below remove empty groups.
                        group.getItems().clear();
                    }
                } else {
                    // For all other billing types exactly one waiting holder is served per call.
                    String currentMatch = null;
                    CampaignStore group = null;

                    // Ground for serving by older attempt to fetch ads (already in queue)
                    String matchedKey = matchGroup(campaign, key);
                    if (matchedKey != null) {
                        group = holderGroups.get(matchedKey);
                        currentMatch = matchedKey;
                    } else {
                        // No queued request attempt for this ad data, so serve it
                        // to most oldest
                        for (String match : groupPriority) {
                            CampaignStore context = holderGroups.get(match);
                            if (context != null) {
                                if (context.getItems().size() == 0) {
                                    continue;
                                }

                                if (group == null) {
                                    group = context;
                                    currentMatch = match;
                                } else {
                                    if (group.getItems().get(0).getLoadTime() >
                                            context.getItems().get(0).getLoadTime()) {
                                        group = context;
                                        currentMatch = match;
                                    }
                                }
                            }
                        }
                    }

                    // Nothing is waiting for this campaign, so it stays cached for a later
                    // request.
                    if (group == null || group.size() == 0) {
                        if (AppSettings.debugMode) {
                            int campaignName = campaign.getAdId() != -1 ?
                                    campaign.getAdId() : campaign.getUnitId();
                            Logger4.debug("No group to serve with [" + campaignName + "]");
                        }
                        return;
                    }

                    // A group led by a temporary holder is not served.
                    if (group.firstIsTemporary()) {
                        // Contains only temporary holders in the group, don't bother serving
                        if (AppSettings.debugMode) {
                            Logger4.debug(currentMatch + " only has fictitious holder");
                        }
                        return;
                    }

                    // The oldest holder, at the head of the list, is the one served.
                    RequestContext holder = group.getItems().get(0);
                    if (holder == null) {
                        if (AppSettings.debugMode) {
                            Logger4.debug(currentMatch + " no match holder");
                        }
                        return;
                    }
                    // The placement's configured delay (0 without a config) sets when the retry
                    // below runs.
                    long expireTime = getPlacementDelay(currentMatch);
                    AdData2 cache = copyCampaign(sdk.getGroup(currentMatch),
                            campaign);

                    if (cache == null)
                        return;

                    // Height -1 marks holders queued by dispatchRequestNow; preload holders carry
                    // their count instead. For these, the served time is stamped and a retry is
                    // posted so the same campaign, reloaded from the profile, can be offered to
                    // the next waiting holder after the delay.
                    if (holder.getHeight() == -1) {
                        // Remember served time
                        campaign.setServedAt(timestamp);

                        if (loadCallback != null) {
                            loadCallback.post(createRetryTask(campaign,
                                computeDeadline(expireTime), matchedKey));
                        }
                    }

                    // Only AdRegistry values can receive the copy; the holder is removed below in
                    // any case.
                    if (holder.getValue() instanceof AdRegistry) {
                        ((AdRegistry) holder.getValue()).register(
                                holder.getName(), cache);

                        // Reset prefetch owner
                        if (campaign.getOwner() != null &&
                                campaign.getOwner().getId().equals(currentMatch)) {
                            // A campaign prefetched for this group loses its owner once served
                            // there, so it is not held for that group again.
                            if (AppSettings.debugMode) {
                                Logger4.debug("    [" + currentMatch + "][" + campaign.getUnitId()
                                        + "] Prefetch serve owner " + campaign.getOwner().toString());
                            }
                            campaign.setOwner(null);
                        }
                    }

                    // Remove from group
                    group.removeItem(holder);

                    // Drop the group once it is empty
                    if (group.getItems().size() == 0) {
                        holderGroups.remove(currentMatch);

                        if (AppSettings.debugMode) {
                            Logger4.debug("group[" + currentMatch + "] is empty");
                        }
                    }
                }
            }
        }
    }

    /**
     * Only PROFILE_READY leads to serving; every other event is ignored here.
     */
    @Override
    public void onAdLoadResult(final AdData2 campaign, CallbackEvent event, String key) {
        switch (event) {
            case PROFILE_READY:
                serveCampaign(campaign, key);
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ad request
    private long getPlacementDelay(final String ph) {
        // Returns 0 when there is no ad config or no delay for the placement, which makes a retry
        // due at once.
        long delay = 0;
        if (sdk.getAdConfig() != null) {
            delay = sdk.getAdConfig().getDelayFor(ph);
        }

        return delay;
    }

    private long computeDeadline(final long offset) {
        // Uses elapsedRealtime, which counts sleep and is never set back. Example: at 10000 ms
        // with offset 5000, the deadline is 15000. isExpiredAt compares by subtraction against the
        // same clock.
        long deadline = SystemClock.elapsedRealtime() + offset;
        return deadline;
    }

    /**
     * Synchronous lookup. Delay 0 means the request is neither deferred nor queued, and every path
     * of dispatchRequestNow calls register or bind before returning, so lastServed holds this
     * call's own result when it is returned. info.maxAttempts becomes 1 on a serve, or the failure
     * flag otherwise.
     */
    public synchronized AdData2 requestCampaign(final String key, final String identifier,
                                               final int width, final AdFilter callback,
                                               final FetchLimits info, final InternalRequestInfo req) {
        dispatchRequest(key, identifier, width, new AdRegistry() {
            @Override
            public void register(String key, AdData2 data) {
                // The loader is built with no completion callback, so this call reports only the
                // copy, not asset readiness.
                new CampaignAssetLoader(AssetManager.this, key, data, null, req);
                lastServed = data;

                if (info != null) {
                    info.maxAttempts = 1;
                }
            }

            @Override
            public void bind(Object requestInfo, int stateFlag) {
                lastServed = null;
                if (info != null) {
                    info.maxAttempts = stateFlag;
                }
            }
        }, callback, 0, req, false);

        return lastServed;
    }

    public synchronized void request(final String key, final String identifier,
                                     final int width, final PrefetchStatusListener callback,
                                     final AdFilter filter, final long delay, final InternalRequestInfo req) {
        // An empty or null key falls back to the identifier and width, for example "home" and 320
        // give "home_320".
        String lead = (key == null || key.equals("") ?
                String.format("%s_%d", identifier, width) : key);
        // Without a request info, a new one is built from the identifier and the current session
        // key.
        final InternalRequestInfo info = (req == null ?
                new InternalRequestInfo(identifier, sdk.getSessionKey(), null) : req);

        // Asynchronous: the listener hears onCampaignReady once the loader reports assets ready,
        // or onStatusChanged with a flag on any failure.
        dispatchRequest(lead, identifier, width, new AdRegistry() {
            @Override
            public void register(final String key, AdData2 data) {
                new CampaignAssetLoader(AssetManager.this, key, data, new AssetFetchCallback() {
                    @Override
                    public void onAssetsReady(String key, AdData2 cache, InternalRequestInfo req) {
                        if (callback != null) {
                            callback.onCampaignReady(cache);
                        }
                    }

                    @Override
                    public void onAssetFailed(AdData2 cache, int stateFlag) {
                        // A campaign whose assets failed to load is marked as needing a creative
                        // before the listener is told.
                        removeCampaign(cache.getCampaignId());

                        if (callback != null)
                            callback.onStatusChanged(stateFlag);
                    }
                }, info);
            }

            @Override
            public void bind(Object requestInfo, int stateFlag) {
                if (callback != null) {
                    callback.onStatusChanged(stateFlag);
                }
            }
        }, filter, delay, info, false);
    }

    /**
     * While the host reports a privacy block, a request with a positive delay is deferred on
     * eventHandler, keyed by its key. Without eventHandler, or with delay 0, it is dispatched at
     * once. In both branches resetPrivacy is called after the decision.
     */
    private void dispatchRequest(final String key, final String ph,
                                 final int width, final AdRegistry callback,
                                 final AdFilter filter, final long delay,
                                 final InternalRequestInfo info, final boolean isFlying) {
        if (enabled == false) {
            callback.bind(null, 8);
            return;
        }

        if (host.isPrivacyBlocked() && delay > 0 && eventHandler != null) {

            final long startTime = SystemClock.elapsedRealtime();
            final long expireTime = computeDeadline(delay);
            eventHandler.post(new ExpirableValue() {
                @Override
                public void reset() {
                    // The time left is the delay minus the time spent deferred. Example: delay
                    // 5000 run after 2000 ms passes 3000 on; run after 6000 ms dispatches with 0
                    // and forceFly, so a miss is reported with 9 instead of 2.
                    long now = SystemClock.elapsedRealtime();
                    long simualated = delay - (now - startTime);
                    if (simualated <= 0) {
                        dispatchRequestNow(key, ph, width, callback,
                                filter, 0, info, isFlying, true);
                    } else {
                        dispatchRequestNow(key, ph, width, callback,
                                filter, simualated, info, isFlying, false);
                    }
                }

                @Override
                public long getTimestamp() {
                    return expireTime;
                }

                @Override
                public String getKey() {
                    return key;
                }

                @Override
                public boolean isExpiredAt(long timestamp) {
                    // Subtraction is used so that only the difference between the two
                    // elapsedRealtime values is compared.
                    return (timestamp - getTimestamp() >= 0);
                }
            });

            host.resetPrivacy();
        } else {
            host.resetPrivacy();

            dispatchRequestNow(key, ph, width, callback,
                    filter, delay, info, isFlying, false);
        }
    }

    /**
     * Runs the checks in order, and each failure is reported through bind with its own flag: 8,
     * 12, 11, 4, 5 and 6. Then it loops over the selector until it serves a copy, queues a holder,
     * or gives up with 9 (forceFly) or 2.
     */
    final void dispatchRequestNow(final String key, final String assignedGroupName,
                                  final int width, final AdRegistry callback, final AdFilter filter,
                                  final long delay, final InternalRequestInfo info, boolean isFlying,
                                  boolean forceFly) {
        if (enabled == false) {
            callback.bind(null, 8);
            return;
        }

        // Defense
        if (sdk.getAdConfig() == null) {
            callback.bind(null, 12);
            return;
        }

        if (sdk.getAdConfig().isServingEnabled() == false) {
            callback.bind(null, 11);
            return;
        }

        if (sdk.isReady() == false) {
            callback.bind(null, 4);
            return;
        }

        final PlacementGroupSet groupSet = sdk.getGroupSet();

        if (groupSet == null) {
            callback.bind(null, 5);
            return;
        }

        PlacementGroup placementGroup = sdk.getPlacementGroup(assignedGroupName);
        if (placementGroup == null || placementGroup.getName() == null) {
            callback.bind(null, 6);
            return;
        }

        // When the privacy setting disallows serving and the selector has ads for this group, the
        // request fails with 13.
        if (!PrivacyUtils.isAllowed(getContext(),
                sdk.getAdConfig().getPrivacySetting())) {
            if (adSelector.isAvailable(placementGroup.getName())) {
                callback.bind(null, 13);
                return;
            }
        }

        String phid = placementGroup.getName();
        final AdBreakPolicy breakPolicy = sdk.getAdConfig().getBreakPolicy();
        int priorityLevel = host.getMode();
        // The placement group name is stored on info before the group name is generated from it.
        // That group name is the key used for queuing, cancelling and retry lookups.
        info.setPlacementGroupName(phid);
        info.setGroupName(InternalRequestInfo.generateGroupName(info));

        info.setPlacement(assignedGroupName);

        AdData2 cache = null;
        // Each pass asks the selector again. A campaign whose files are missing or whose copy
        // fails makes the loop continue and try another candidate.
        while (true) {
            cache = adSelector.findAd(sdk.getTimeSource().now(),
                    key, assignedGroupName, width, sdk.getPriorityLevel(),
                    priorityLevel, true, breakPolicy, filter,
                    info.getTagList(), (delay > 0));

            // No ready ad: non-blocking groups with a positive delay queue the request and return;
            // all other cases leave the loop and are reported as a failure below.
            if (cache == null || cache.getState() != CreativeState.READY) {
                if (placementGroup.isBlocking() == false && delay > 0) {
                    // Call flying and cache placement data
                    if (isFlying == false) {
                        Bundle data = new Bundle();
                        data.putInt("type", EventType.AD_FLYING_REQUEST.ordinal());
                        data.putParcelableArray("request_info", new InternalRequestInfo[]{info});
                        host.getEventBus().dispatch(data);
                    }

                    // The holder is created with height -1 and disabled. That marks it for
                    // serveCampaign's retry path and makes cancelQueued dispatch it once more when
                    // its deadline passes.
                    synchronized (holderGroups) {
                        String reqName = info.getGroupName();

                        if (!holderGroups.containsKey(reqName)) {
                            holderGroups.put(reqName, new CampaignStore());
                        }

                        long expireTime = computeDeadline(delay);
                        CampaignStore listings = holderGroups.get(reqName);
                        RequestContext holder = new RequestContext();
                        holder.setName(key);
                        holder.setValue(callback);
                        holder.setRequestInfo(info);
                        holder.setCallback(filter);
                        holder.setPlacementId(assignedGroupName);
                        holder.setWidth(width);
                        holder.setHeight(-1);
                        holder.setEnabled(false);
                        holder.setExpireTime(expireTime);
                        listings.add(holder);

                        // The cancel task is keyed by the holder name, which is the same key
                        // cancelRequest uses to drop it.
                        if (loadCallback != null) {
                            loadCallback.post(createCancelTask(reqName,
                                    holder.getName(), expireTime));
                        }
                    }

                    return;
                }
                break;
            }

            // Verify creative exists in package
            if (seenCampaignIds.contains(cache.getCampaignId()) == false) {
                seenCampaignIds.add(cache.getCampaignId());

                // When any asset file is missing, the campaign is marked as needing a creative and
                // another candidate is tried.
                if (!MediaFiles.allPresent(host.getContext(), cache.getAssets())) {
                    markCampaignInvalid(cache.getCampaignId(), null);
                    continue;
                }
            }

            // Copy to a new instance
            AdData2 copy = resolveCampaign(assignedGroupName, cache);
            if (copy == null) {
                // Skip if copy unsuccessful
                continue;
            }

            // The timeout uses the original cached campaign, so its retry reloads the profile
            // entry by campaign id.
            scheduleTimeout(assignedGroupName, cache, info.getGroupName());

            // Set served time
            cache.setServedAt(sdk.getTimeSource().now());

            // Serve the copy
            callback.register(key, copy);
            return;
        }

        // On a miss, the host may still want a flying request for the group, unless this call is
        // itself a flying retry.
        if (sdk.shouldRequestFlying(placementGroup)) {
            if (isFlying == false) {
                Bundle data = new Bundle();
                data.putInt("type", EventType.AD_FLYING_REQUEST.ordinal());
                data.putParcelableArray("request_info", new InternalRequestInfo[]{info});
                host.getEventBus().dispatch(data);
            }
        }

        // Dispatches coming from an expired deferral or holder report 9; ordinary misses report 2.
        if (forceFly) {
            callback.bind(null, 9);
        } else {
            callback.bind(null, 2);
        }
    }

    public void cancelRequest(String placement, final String key) {
        // Cancels deferred and timed tasks under this key, then drops the matching holder from the
        // placement group's store. When that empties the store, the host is asked to refresh the
        // profile for the group.
        synchronized (holderGroups) {
            eventHandler.cancel(key);
            loadCallback.cancel(key);

            PlacementGroup placementGroup =
                    sdk.getPlacementGroup(placement);
            if (placementGroup != null) {
                String groupName = placementGroup.getName();
                if (holderGroups.containsKey(groupName)) {
                    CampaignStore holder = holderGroups.get(groupName);
                    if (holder.size() > 0) {
                        boolean removed = holder.removeById(key);
                        if (AppSettings.debugMode) {
                            Logger4.debug("cancel holder[" + removed + "] by ["
                                    + key + "] remain[" + holder.size() + "]");
                        }

                        if (holder.size() == 0 && removed) {
                            host.refreshProfile(groupName);
                        }
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Profile
    private void onSessionStart() {
        // Only restarts the selector; nothing queued is touched.
        adSelector.onStart();
    }

    private void onSessionEnd() {
        adSelector.onStop();
        // Clearing the ids means media files are checked again in the next session.
        seenCampaignIds.clear(); // reset seen campaign ids
        BitmapCache2.clearPendingIds();
    }

    /**
     * Reloads the campaign data first, then the ad source priorities.
     */
    void refreshAll() {
        updateCampaignData();
        updateAdSources();
    }

    private void updateCampaignData() {
        // The selector is rebuilt only when the group set, config and priority config all exist;
        // otherwise it keeps its earlier data.
        List<AdData2> cacheList = host.getProfileChecker().getAds();

        final PlacementGroupSet groupSet = sdk.getGroupSet();
        final ServingConfig cfg = sdk.getAdConfig();
        if (groupSet != null && cfg != null
                && cfg.getPriorityConfig() != null) {
            adSelector.initAds(cacheList,
                    groupSet, sdk,
                    host.getProfileChecker().getExposureTracker());
        }
    }

    private void updateAdSources() {
        adSelector.setPriorities(host.getProfileChecker().getSources());
    }

    // ---------------------------------------------------------------------------------------------
    // Event
    @Override
    public void onEvent(Bundle data) {
        // After shutdown every event, including session events, is dropped.
        if (enabled == false) {
            return;
        }

        // The "type" int is an EventType ordinal, so both sides must use the same enum order; an
        // out-of-range value throws.
        EventType eventType = EventType.values()[data.getInt("type")];
        switch (eventType) {
            case SESSION_START:
                onSessionStart();
                break;

            case SESSION_END:
                onSessionEnd();
                break;

            case DATA_ADLIST_CHANGED:
            case DATA_PH_CFG_CHANGED:
            case DATA_SERVING_CFG_CHANGED:
                updateCampaignData();
                break;

            case DATA_AD_SOURCE_CONFIG_CHANGED:
                updateAdSources();
                break;

            case SDK_SHUT_DOWN:
                // Disabling first makes the deferred tasks run by flushEvents fail at once with 8.
                // failAll then tells every queued holder 7.
                enabled = false;
                flushEvents();
                failAll(7);
                break;

            case CONFIG_UPDATE_FINISH:
                // Deferred requests run now instead of waiting for their deadline.
                flushEvents();
                break;

            case PRELOAD:
                onPreloadRequest(data);
                break;
        }
    }

    @Override
    public List<EventType> getEventTypes() {
        // A fixed-size list view over the subscribed types array.
        return Arrays.asList(subscribedTypes);
    }

    // ---------------------------------------------------------------------------------------------
    // Helper
    final Context getContext() {
        // Null when there is no host.
        return host != null ? host.getContext() : null;
    }

    private void scheduleTimeout(
            final String name,
            final AdData2 cache,
            final String reqName) {
        // Timed retries are only set up for non-CPD/CPH campaigns and when loadCallback and sdk
        // exist. The default of 15000 ms is used only when the group or config is missing. A
        // configured delay of 0 disables the retry; 20000 posts a retry due 20 s from now.
        AdManager manager = AdManager.getInstance(getContext());
        PlacementGroup group = manager.getPlacementGroup(name);
        if (loadCallback == null || sdk == null) {
            return;
        }

        BillingType type = cache.getBillingType();
        if (type == BillingType.CPD ||
                type == BillingType.CPH)
            return;

        long timeout = 15 * 1000;
        if (group != null && sdk.getAdConfig() != null) {
            timeout = sdk.getAdConfig().getDelayFor(group.getName());
        }

        if (timeout != 0) {
            loadCallback.post(createRetryTask(cache,
                computeDeadline(timeout), reqName));
        }
    }

    private AdData2 resolveCampaign(
            final String key, final AdData2 cache) {
        // Resolves the placement group through AdManager's instance, then builds the copy.
        AdManager manager = AdManager.getInstance(getContext());
        return copyCampaign(manager.getPlacementGroup(key), cache);
    }

    /**
     * Returns null only for a null or invalid campaign. Otherwise it builds a deep copy by parsing
     * the campaign's JSON text again, and falls back to the original campaign if parsing or
     * copying throws.
     */
    private AdData2 copyCampaign(final PlacementGroup group,
                                final AdData2 campaign) {
        AdData2 copy = null;
        if (campaign == null) {
            return copy;
        }

        // Locks the campaign so its validity, JSON and pending flag are read and changed together.
        synchronized (campaign) {
            if (!campaign.isValid()) {
                return copy;
            }

            long now = System.currentTimeMillis();

            try {
                JSONObject json = new JSONObject(campaign.getJson().toString());
                // For non-VPAID formats with a known group, the configured dismiss time is written
                // into effect_setting. This happens only when the group's type list contains VIDEO
                // for a video format or IMAGE for any other format, and only for the first
                // matching type.
                if (AdFormat2.isVpaidCard(campaign.getFormat()) == false &&
                        group != null) {
                    AdManager manager = AdManager.getInstance(getContext());
                    ServingConfig config = manager.getActiveAd();
                    if (config != null) {
                        NamedTypedValue data = config.getTypedValue(group.getName());
                        if (data != null) {
                            long dismissTime = data.getValue();
                            String[] types = data.getTypes();
                            boolean isVideo = AdFormat2.isVideo(campaign.getFormat());
                            for (String type : types) {
                                if ((type.equals("VIDEO") && isVideo)
                                    || (type.equals("IMAGE") && !isVideo)) {
                                    try {
                                        // The key is the DISMISS_TIME name in lower case. A
                                        // missing effect_setting object throws, which ends the
                                        // type loop and leaves the JSON as it was.
                                        json.optJSONObject("effect_setting")
                                            .put(EffectSettingKey.DISMISS_TIME.toString().toLowerCase(),
                                                   dismissTime);
                                        break;
                                    } catch (Exception e) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The copy gets a fresh creation time, while load time, flags and creative are
                // carried over from the original.
                copy = AdData2.fromJson(json);
                copy.setCreatedAt(now);
                copy.setLoadedAt(campaign.getLoadedAt());
                copy.setFlags(campaign.getFlags());
                copy.setCreative(campaign.getCreative());
                // Handing out a copy clears the original's pending flag.
                if (campaign.isPending()) {
                    campaign.setPending(false);
                }
            } catch (Exception ex) {
                Logger4.error(ex);
            }

            // Fall back to the original campaign when no copy could be built
            return copy != null ? copy : campaign;
        }
    }

    /**
     * The name only appears in the debug log.
     */
    private void markCampaignInvalid(String campaignId, String name) {
        if (AppSettings.debugMode) {
            Logger4.info(String.format(
                "Campaign(%s) Asset not valid mark NEED_CREATIVE %s",
                campaignId, (name != null ? "name("+name+")" : "")));
        }

        removeCampaign(campaignId);
    }

    /**
     * Looks up the profile's current entry for the id rather than trusting the passed object,
     * clears its handled state on the host, then marks it as needing a creative.
     */
    private void removeCampaign(String campaignId) {
        if (sdk == null)
            return;

        AdData2 data = host.getProfileChecker().getAdForCampaign(campaignId);
        if (data != null) {
            host.clearHandled(data);
            host.getProfileChecker().markNeedCreative(data);
        }
    }

    // ---------------------------------------------------------------------
    //-- Task queues and ExpirableValue tasks
    // ---------------------------------------------------------------------
    public void setLoadCallback(DelayedTaskQueue loadCallback) {
        // Ignored after shutdown, so a replaced queue cannot bring back timed tasks.
        if (enabled == false) {
            return;
        }

        this.loadCallback = loadCallback;
    }

    public void setEventHandler(DelayedTaskQueue eventHandler) {
        // Ignored after shutdown, like setLoadCallback.
        if (enabled == false) {
            return;
        }

        this.eventHandler = eventHandler;
    }

    private ExpirableValue createCancelTask(
            final String reqName,
            final String key,
            final long expireTime) {
        // Expires at the holder's deadline and then runs cancelQueued for that group and holder
        // name. The key is the holder name, which lets cancelRequest remove it early.
        return new ExpirableValue() {
            @Override
            public void reset() {
                cancelQueued(reqName, key);
            }

            @Override
            public long getTimestamp() {
                return expireTime;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public boolean isExpiredAt(long timestamp) {
                return (timestamp - getTimestamp() >= 0);
            }
        };
    }

    private ExpirableValue createRetryTask(
            final AdData2 campaign,
            final long deadline,
            final String requestKey) {
        // When due, it reloads the campaign by id from the profile, so current data is used. It
        // checks the media files again and either marks the campaign as needing a creative or
        // offers it to waiting holders through serveCampaign with the stored request key. The task
        // is keyed by campaign id.
        return new ExpirableValue() {
            @Override
            public void reset() {
                // Recheck the current copy of the campaign
                AdData2 requestData =
                    host.getProfileChecker().getAdForCampaign(campaign.getCampaignId());
                if (requestData != null) {
                    if (!MediaFiles.allPresent(getContext(),
                            requestData.getAssets())) {
                        markCampaignInvalid(requestData.getCampaignId(), null);
                    } else {
                        serveCampaign(requestData, requestKey);
                    }
                }
            }

            @Override
            public long getTimestamp() {
                return deadline;
            }

            @Override
            public String getKey() {
                return campaign.getCampaignId();
            }

            @Override
            public boolean isExpiredAt(long timestamp) {
                return (timestamp - getTimestamp() >= 0);
            }
        };
    }

    /**
     * Runs when a holder's deadline passes. Matching holders are gathered first so the store's
     * list is not changed during iteration. Each is then removed, and the group is dropped once it
     * is empty.
     */
    final void cancelQueued(final String groupName, final String requestId) {
        // Retrieve notify list and remove it from hash table
        if (holderGroups == null) {
            return;
        }

        synchronized (holderGroups) {
            CampaignStore entry = holderGroups.get(groupName);
            if (entry == null) {
                return;
            }

            // Release request listeners
            List<RequestContext> notify = new ArrayList<RequestContext>();
            for (RequestContext context : entry.getItems()) {
                if (context.getName().equals(requestId)) {
                    notify.add(context);
                }
            }

            for (final RequestContext holder : notify) {
                // Only disabled holders, the ones queued by dispatchRequestNow, are dispatched
                // once more with delay 0, as a flying retry that can no longer queue. Enabled
                // preload holders are just removed.
                if (holder.getValue() instanceof AdRegistry
                        && !holder.isEnabled()) {
                    final AdRegistry callback = (AdRegistry) holder.getValue();
                    dispatchRequestNow(requestId, holder.getPlacementId(),
                            holder.getWidth(),
                            new AdRegistry() {
                                @Override
                                public void register(final String key, AdData2 data) {
                                    // A re-dispatched serve still waits for the loader before the
                                    // original callback gets the asset-ready copy.
                                    new CampaignAssetLoader(AssetManager.this, key, data,
                                            new AssetFetchCallback() {
                                                @Override
                                                public void onAssetsReady(String key, AdData2 cache,
                                                                          InternalRequestInfo req) {
                                                    if (callback != null) {
                                                        callback.register(key, cache);
                                                    }
                                                }

                                                @Override
                                                public void onAssetFailed(AdData2 cache, int stateFlag) {
                                                    removeCampaign(cache.getCampaignId());

                                                    if (callback != null) {
                                                        callback.bind(cache, stateFlag);
                                                    }
                                                }
                                            }, holder.getRequestInfo());
                                }

                                @Override
                                public void bind(Object requestInfo, int stateFlag) {
                                    if (callback != null) {
                                        // A plain miss (2) is passed on as 9, the same flag a
                                        // forced retry reports.
                                        if (stateFlag == 2) {
                                            callback.bind(requestInfo, 9);
                                        } else {
                                            callback.bind(requestInfo, stateFlag);
                                        }
                                    }
                                }
                            }, holder.getCallback(), 0, holder.getRequestInfo(), true, true);
                }

                // Remove if triggered
                entry.removeItem(holder);
            }

            if (entry.size() == 0) {
                holderGroups.remove(groupName);
            }
        }
    }

    private void flushEvents() {
        // Runs every deferred task immediately, whatever its deadline.
        if (eventHandler != null) {
            eventHandler.runAll();
        }
    }

    private void failAll(int stateFlag) {
        // Every holder in every group receives bind(null, stateFlag) with no data, and the map is
        // then cleared.
        if (holderGroups == null) {
            return;
        }

        synchronized (holderGroups) {
            Iterator<String> iterator = holderGroups.keySet()
                    .iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                CampaignStore entry = holderGroups.get(key);

                if(entry!=null) {
                    // Holders are copied first so removeItem does not change the list being
                    // iterated.
                    List<RequestContext> notify = new ArrayList<RequestContext>();
                    for (RequestContext context : entry.getItems()) {
                        notify.add(context);
                    }

                    for (RequestContext holder : notify) {
                        if (holder.getValue() instanceof AdRegistry) {
                            ((AdRegistry) holder.getValue()).bind(null, stateFlag);
                        }

                        // Remove if triggered
                        entry.removeItem(holder);
                    }
                }
            }

            holderGroups.clear();
        }
    }

    // ---------------------------------------------------------------------
    //-- Queued holder access
    // ---------------------------------------------------------------------
    @Override
    public Map<String, CampaignStore> getSlotMap() {
        // Returns the live map, so callers see later changes and must lock it themselves.
        return holderGroups;
    }

    @Override
    public ArrayList<QueueEntry> getItems() {
        // Builds one summary per non-empty group. The identifier and deadline come from the holder
        // with the smallest load time, the tags from the last holder with request info, and the
        // weight is the largest height, never below 0. Example: heights -1 and 3 give weight 3;
        // only -1 gives 0.
        ArrayList<QueueEntry> results = new ArrayList<QueueEntry>();
        if (holderGroups != null) {
            synchronized (holderGroups) {
                Iterator<String> iterator = holderGroups.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    CampaignStore entry = holderGroups.get(key);
                    List<RequestContext> items = entry.getItems();
                    if (items != null && items.size() > 0) {
                        long minExpireTime = Long.MAX_VALUE;
                        int maxWidth = 0;
                        QueueEntry postItem = new QueueEntry();
                        postItem.setName(key);
                        postItem.setTitle(InternalRequestInfo.retrievePlacementGroupName(key));
                        for (RequestContext context : items) {
                            if (context.getLoadTime() < minExpireTime) {
                                minExpireTime = context.getLoadTime();

                                postItem.setIdentifier(context.getPlacementId());
                            }

                            if (context.getHeight() > maxWidth) {
                                maxWidth = context.getHeight();
                            }

                            // Collect tagList
                            if (context.getRequestInfo() != null) {
                                postItem.setTags(context.getRequestInfo().getTagList());
                            }
                        }

                        postItem.setDeadline(minExpireTime);
                        postItem.setWeight(maxWidth);
                        results.add(postItem);
                    }
                }
            }
        }

        return results;
    }

    // ---------------------------------------------------------------------
    //-- request campaign batch from AT
    // ---------------------------------------------------------------------
    private void onPreloadRequest(Bundle data) {
        // The infos come from the event bundle's "request_info" array, and "is_internal" decides
        // whether preroll cue tagging applies.
        final InternalRequestInfo[] infos = (InternalRequestInfo[]) data
                .getParcelableArray("request_info");
        final int internalFlag = data.getInt("is_internal");

        // While privacy is blocked, the batch is deferred on eventHandler with a 60 s window,
        // keyed by its start time. When it runs, the remaining window (never below 0) becomes the
        // holders' delay; otherwise the full 60000 ms is used.
        if (host.isPrivacyBlocked() && eventHandler != null) {
            final long startTime = SystemClock.elapsedRealtime();
            final long expireTime = computeDeadline(60 * 1000);
            eventHandler.post(new ExpirableValue() {
                @Override
                public void reset() {
                    long now = SystemClock.elapsedRealtime();
                    long simualated = 60 * 1000 - (now - startTime);
                    if (simualated <= 0) {
                        simualated = 0;
                    }

                    preloadAll(infos, simualated, internalFlag);
                }

                @Override
                public long getTimestamp() {
                    return expireTime;
                }

                @Override
                public String getKey() {
                    return startTime + "";
                }

                @Override
                public boolean isExpiredAt(long timestamp) {
                    return (timestamp - getTimestamp() >= 0);
                }
            });

            host.resetPrivacy();
        } else {
            preloadAll(infos, 60 * 1000, internalFlag);
        }
    }

    /**
     * Entries with a null or empty placement are skipped. The callbacks only log the outcome.
     * PRELOAD_PROCESS is dispatched afterwards with the whole batch, whatever the individual
     * results.
     */
    private void preloadAll(final InternalRequestInfo[] infos, long delay, final int internalFlag) {
        for (int i = 0; i < infos.length; i++) {
            String placement = infos[i].getPlacement();
            if (placement != null && !placement.equals("")) {
                preloadPlacement(placement,  infos[i].getPreloadCount(), internalFlag, delay, infos[i], new AdRegistry() {
                    @Override
                    public void register(String key, AdData2 data) {
                        Logger4.info("Preload success - key [%s], ad id [%d], campaign id [%s], unit id [%d]",
                                key, data.getAdId(), data.getCampaignId(), data.getUnitId());
                    }

                    @Override
                    public void bind(Object requestInfo, int stateFlag) {
                        Logger4.info("Preload failed - error [%d]", stateFlag);
                    }
                });
            }
        }
        Bundle errorExtra = new Bundle();
        errorExtra.putInt("type", EventType.PRELOAD_PROCESS.ordinal());
        errorExtra.putParcelableArray("request_info", infos);
        errorExtra.putInt("is_internal", internalFlag);
        host.getEventBus().dispatch(errorExtra);
    }

    private void preloadPlacement(final String ph,
                                 final int count,
                                 final int internalFlag,
                                 final long delay,
                                 final InternalRequestInfo preloadReqInfo,
                                 final AdRegistry callback) {
        // Runs the same checks and flags as dispatchRequestNow, then queues a holder instead of
        // selecting an ad.
        if (enabled == false) {
            callback.bind(null, 8);
            return;
        }

        // Defense
        if (sdk.getAdConfig() == null) {
            callback.bind(null, 12);
            return;
        }

        if (sdk.getAdConfig().isServingEnabled() == false) {
            callback.bind(null, 11);
            return;
        }

        if (sdk.isReady() == false) {
            callback.bind(null, 4);
            return;
        }

        final PlacementGroupSet groupSet = sdk.getGroupSet();

        if (groupSet == null) {
            callback.bind(null, 5);
            return;
        }

        PlacementGroup placementGroup = sdk.getPlacementGroup(ph);
        if (placementGroup == null || placementGroup.getName() == null) {
            callback.bind(null, 6);
            return;
        }

        preloadReqInfo.setPlacementGroupName(placementGroup.getName());
        // Instream video preloads that are not internal get the preroll cue tag added once. A null
        // tag list is replaced with a new one holding only the cue.
        if (placementGroup.getGroupType() == GroupType.INSTREAM_VIDEO
                && internalFlag == 0) {
            String cue = "CE_CUE_POINT" + ":"
                    + "PREROLL";
            List<String> tags = preloadReqInfo.getTagList();
            if (tags == null) {
                tags = new ArrayList<String>();
                tags.add(cue);
                preloadReqInfo.setTagList(tags);
            } else {
                if (!tags.contains(cue)) {
                    tags.add(cue);
                }
            }
        }
        // The group name is generated only after the tag list is final.
        preloadReqInfo.setGroupName(InternalRequestInfo.generateGroupName(preloadReqInfo));


        // Privacy is checked the same way as in dispatchRequestNow, so disallowed preloads fail
        // with 13 when ads are available.
        if (!PrivacyUtils.isAllowed(getContext(),
                sdk.getAdConfig().getPrivacySetting())) {
            if (adSelector.isAvailable(placementGroup.getName())) {
                callback.bind(null,
                    13);
                return;
            }
        }

        synchronized (holderGroups) {
            String reqName = preloadReqInfo.getGroupName();
            if (!holderGroups.containsKey(reqName)) {
                holderGroups.put(reqName, new CampaignStore());
            }

            long expireTime = computeDeadline(delay);
            CampaignStore listings = holderGroups.get(reqName);
            RequestContext holder = new RequestContext();
            // Preload holders are enabled, so cancelQueued only drops them on expiry. The height
            // field carries the preload count, which getItems reports as the weight.
            holder.setName("preload_" + ph);
            holder.setValue(callback);
            holder.setPlacementId(ph);
            holder.setHeight(count);
            holder.setEnabled(true);
            holder.setRequestInfo(preloadReqInfo);
            holder.setExpireTime(expireTime);
            listings.add(holder);

            // The holder expires after the given delay through a cancel task keyed by "preload_"
            // plus the placement.
            if (loadCallback != null) {
                loadCallback.post(createCancelTask(reqName,
                        holder.getName(), expireTime));
            }
        }
    }

    /**
     * Returns a batch from the selector for the current time, priority level, host mode and break
     * policy. The ad config must not be null here.
     */
    public AdResponse3 buildRequest(
        final InternalRequestInfo req, final AdFilter filter) {
        AdResponse3 response = adSelector.getAds(req,
                sdk.getTimeSource().now(),
                sdk.getPriorityLevel(),
                host.getMode(),
                sdk.getAdConfig().getBreakPolicy(),
                filter);
        return response;
    }
}
