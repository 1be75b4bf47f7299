/*
 * Decides which ad campaigns to prefetch and starts their asset downloads. The public entry points
 * prefetchAll, fetchOnLaunch, fetchForUnit and reschedule first check isBlocked and then stamp
 * requests with a fetch type and timestamps from placements.getInstallTime(). The first three go
 * through fetchGroup, which resolves the queue entry and calls processGroup; reschedule calls
 * processGroup directly. processGroup gathers candidate holders into a priority queue and hands
 * them to the download dispatcher. The dispatcher's callbacks record the campaign being downloaded
 * in currentCampaign and currentDownload under this object's lock. All collaborators are injected
 * through setters.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;

import com.torrobex.sdk.InternalRequestInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class PrefetchScheduler2 {

    private Context context = null;
    /**
     * Every Logger4 call in this class is gated by this flag.
     */
    boolean debug = false;
    /**
     * Set by reloadConfig together with config. A null policy clears both, which blocks every
     * fetch.
     */
    private boolean serving = false;
    private AdBreakPolicy config = null;
    private boolean assetReady = false;
    /**
     * Set only by shutdown and never cleared, so the scheduler stays blocked afterward.
     */
    private boolean shutDown = false;
    /**
     * The campaign whose asset is currently downloading. shouldAcceptAd sets it, and the progress
     * and played callbacks clear it; all access is synchronized on this object.
     */
    AdData2 currentCampaign = null;
    AssetDownloadItem currentDownload = null;
    private AssetDownloader downloader = null;
    private DownloadStrategyState strategy = null;
    private FetchPolicy selector = null;
    FetchNames fetchNames = null;
    private DownloadDispatcher consumer = null;
    SdkEnvironment placements = null;
    /**
     * Asset types allowed for the current config and network type, recomputed by
     * refreshAllowedTypes. Null until that first succeeds.
     */
    private List<AssetType2> allowedTypes = null;
    EventDispatcher metrics = null;
    AdProgressListener progressListener = null;
    AdResultListener eventListener = null;
    SimpleCallback configListener = null;
    /**
     * The last config announced to configListener, compared by reference so that reloading the
     * same object stays silent.
     */
    private ServingConfig loadedSettings = null;
    private PrefetchScheduler dispatcher = null;
    private AdSelector repository = null;

    /**
     * Requires consumer and dispatcher to be set first. The installed prefetcher handles a
     * decision timeout: it uses the install time as both now and lookahead, sets fetch type 5 and
     * its name, and calls fetchGroup directly, without the isBlocked check the public entry points
     * make.
     */
    public void bindHandler(Handler handler) {
        consumer.setHandler(handler);
        dispatcher.setHandler(handler);
        dispatcher.setPrefetcher(new Prefetcher() {

            @Override
            public void send(InternalRequestInfo info) throws IOException {
                if (debug) {
                    Logger4.debug("    [" + info.getGroupName() + "] decision timeout");
                }
                long now = placements.getInstallTime();
                info.setNow(now);
                info.setLookahead(now);
                info.setFetchName(fetchNames.getName(5));
                info.setFetchType(5);
                fetchGroup(info);
            }

        });
    }

    /**
     * Runs fetchGroup for each request in array order under this object's lock, all stamped with
     * the same now and lookahead. A blocked scheduler or a null array does nothing, and an
     * IOException from one request skips the rest.
     */
    public synchronized void prefetchAll(InternalRequestInfo[] requests) throws IOException {
        if (isBlocked()) {
            return;
        }
        if (requests == null) {
            return;
        }
        long now = placements.getInstallTime();
        for (InternalRequestInfo req : requests) {
            req.setNow(now);
            req.setLookahead(now);
            req.setFetchName(fetchNames.getName(0));
            // Long.MIN_VALUE becomes the group's deadline in fetchGroup. Fetch type 0 also turns
            // on priority ordering in processGroup.
            req.setAddedTime(Long.MIN_VALUE);
            req.setFetchType(0);
            fetchGroup(req);
        }
    }

    /**
     * Checks the placement group, resets the downloader queue and selects queue entries for the
     * request's group. A missing fallback slot, an empty selection or no entry under the group
     * name ends the fetch, logging only in debug mode. Otherwise the entry takes the request's
     * added time as its deadline and the placement as its identifier. processGroup then runs with
     * fresh exclusion sets and an empty candidate queue with initial capacity 5.
     */
    void fetchGroup(InternalRequestInfo request) throws IOException {
        String placementGroup = request.getPlacementGroupName();
        String name = request.getFetchName();
        String placementId = request.getPlacement();
        String groupName = request.getGroupName();
        int type = request.getFetchType();
        if (placements.getFallbackSlot(placementGroup) == null) {
            if (debug) {
                Logger4.debug("invalid placement group[" + groupName + "] to " + name);
            }
            return;
        }
        if (debug) {
            Logger4.debug("start to " + name + " [" + groupName + "] [" + placementId + "]");
        }
        // The reset happens only after the placement group check passes, so an invalid group
        // leaves the current queue untouched.
        downloader.resetQueue();
        HashMap<Integer, HashSet<String>> excludedIds = new HashMap<Integer, HashSet<String>>();
        HashSet<String> existingAds = new HashSet<String>();
        LinkedHashMap<String, QueueEntry> groups = fetchNames.selectGroups(groupName, placements.getCachedAds(), type);
        if (groups.size() == 0) {
            if (debug) {
                Logger4.debug("no need to process " + name);
            }
            return;
        }
        QueueEntry group = groups.get(groupName);
        if (group == null) {
            if (debug) {
                Logger4.debug("no group name " + groupName);
            }
            return;
        }
        group.setDeadline(request.getAddedTime());
        group.setIdentifier(placementId);
        PriorityQueue<AdHolder> candidates = new PriorityQueue<AdHolder>(5, new AdHolderComparator());
        processGroup(request, group, excludedIds, existingAds, candidates);
    }

    /**
     * Unlike the other public entry points, this method is not synchronized. When the repository
     * reports the unit as not enabled, the request is fetched with type 4 and a name suffixed by
     * the unit id; for unit 12 the name gets "[12]" appended. When the unit is enabled and the
     * dispatcher has a fetch scheduled for the group, that fetch is cancelled. Otherwise nothing
     * happens.
     */
    public void fetchForUnit(InternalRequestInfo requestInfo) throws IOException {
        if (isBlocked()) {
            return;
        }
        int unitId = requestInfo.getUnitId();
        String groupName = requestInfo.getGroupName();
        if (!this.repository.isEnabledFor(unitId)) {
            long now = this.placements.getInstallTime();
            requestInfo.setNow(now);
            requestInfo.setLookahead(now);
            requestInfo.setFetchType(4);
            requestInfo.setFetchName(this.fetchNames.getName(4) + "[" + unitId + "]");
            this.fetchGroup(requestInfo);
        } else if (this.dispatcher.isScheduled(groupName)) {
            if (this.debug) {
                Logger4.debug("    [" + groupName + "] stop by invalid unit");
            }
            this.dispatcher.cancel(requestInfo);
        }
    }

    /**
     * Uses the same stamping as prefetchAll, for a single request with fetch type 2, which also
     * orders by priority.
     */
    public synchronized void fetchOnLaunch(InternalRequestInfo request) throws IOException {
        if (isBlocked()) {
            return;
        }
        long now = placements.getInstallTime();
        request.setNow(now);
        request.setLookahead(now);
        request.setFetchName(fetchNames.getName(2));
        request.setAddedTime(Long.MIN_VALUE);
        request.setFetchType(2);
        fetchGroup(request);
    }

    /**
     * Refreshes the repository, then rebuilds the download queue for the groups fetchNames
     * selects. With predictive prefetch on, it processes the type 3 selection, looking ahead by
     * the configured amount. With it off, it processes the type 1 selection, with lookahead equal
     * to now. In either branch the queue is cleared and reset only when that branch's selection is
     * non-empty, so an empty selection keeps the queue as it was.
     */
    public synchronized void reschedule(EventType type) throws IOException {
        if (isBlocked()) {
            return;
        }
        this.repository.refresh();
        boolean disablePredictive = this.config.isPredictivePrefetchDisabled();
        long now = this.placements.getInstallTime();
        HashMap<Integer, HashSet<String>> excludedIds = new HashMap<Integer, HashSet<String>>();
        HashSet<String> existingAds = new HashSet<String>();
        ArrayList<QueueEntry> cache = this.placements.getCachedAds();
        // The type 1 selection is computed even in predictive mode, because the debug log reports
        // its size.
        LinkedHashMap<String, QueueEntry> groups = this.fetchNames.selectGroups(null, cache, 1);
        if (this.debug) {
            Logger4.debug("start to reschedule [" + type.toString() + "], pool size[" + groups.size() + "], isDisablePredictivePrefetch[" + disablePredictive + "]");
        }
        if (!disablePredictive) {
            LinkedHashMap<String, QueueEntry> decisions = this.fetchNames.selectGroups(null, cache, 3);
            if (decisions.size() > 0) {
                this.downloader.clearQueue();
                this.downloader.resetQueue();
                // For example, a now of 1000 and a configured lookahead of 500 give a lookahead of
                // 1500 for every predictive group in this pass.
                long lookahead = now + this.config.getLookaheadMillis();
                for (Map.Entry<String, QueueEntry> decision : decisions.entrySet()) {
                    // Each predictive group gets its own exclusion map, while existingAds is
                    // shared by all groups in this pass.
                    HashMap<Integer, HashSet<String>> excludedIds02 = new HashMap<Integer, HashSet<String>>();
                    QueueEntry group = decision.getValue();
                    // The predictive request carries the placements' package names, whereas the
                    // immediate request below carries the group's tags.
                    InternalRequestInfo requestLater = new InternalRequestInfo(null, this.placements.getPackageNames(), null);
                    requestLater.setFetchType(3);
                    requestLater.setNow(now);
                    requestLater.setLookahead(lookahead);
                    requestLater.setPlacementGroupName(group.getTitle());
                    requestLater.setGroupName(group.getName());
                    PriorityQueue<AdHolder> candidates = new PriorityQueue<AdHolder>(5, new AdHolderComparator());
                    this.processGroup(requestLater, group, excludedIds02, existingAds, candidates);
                }
            }
        } else if (groups.size() > 0) {
            this.downloader.clearQueue();
            this.downloader.resetQueue();
            for (Map.Entry<String, QueueEntry> entry2 : groups.entrySet()) {
                QueueEntry group = entry2.getValue();
                InternalRequestInfo requestNow = new InternalRequestInfo(null, group.getTags(), null);
                requestNow.setFetchType(1);
                requestNow.setNow(now);
                requestNow.setLookahead(now);
                requestNow.setPlacementGroupName(group.getTitle());
                requestNow.setGroupName(group.getName());
                PriorityQueue<AdHolder> candidates = new PriorityQueue<AdHolder>(5, new AdHolderComparator());
                // Here one exclusion map is shared across all groups, unlike the predictive
                // branch.
                this.processGroup(requestNow, group, excludedIds, existingAds, candidates);
            }
        }
    }

    /**
     * Gathers candidates into the given queue. If there are any, it passes them with the
     * downloading set to the consumer and then processes the returned context. An empty queue only
     * logs in debug mode.
     */
    void processGroup(InternalRequestInfo request, QueueEntry group, HashMap<Integer, HashSet<String>> excludedIds, HashSet<String> existingAds, PriorityQueue<AdHolder> candidates) throws IOException {
        int type = request.getFetchType();
        // fetch types 0, 2 and 3 also collect the matching candidates
        boolean orderByPriority = false;
        switch (type) {
            case 0: {
                orderByPriority = true;
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                orderByPriority = true;
                break;
            }
            case 3: {
                orderByPriority = true;
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                break;
            }
            // An unknown type logs a warning in debug mode and is then handled like the types
            // without priority ordering.
            default: {
                if (!this.debug) break;
                Logger4.warn("invalid select group type");
            }
        }
        Set<String> downloading = this.downloader.getDownloading();
        // The campaign currently downloading, if any, is added to the downloading set and its
        // layer marked excluded for this group before candidates are collected. It is read under
        // the same lock the download callbacks use.
        synchronized (this) {
            if (this.currentCampaign != null) {
                downloading.add(this.currentCampaign.getId());
                int layer = this.currentCampaign.getLayer();
                this.fetchNames.markExcluded(excludedIds, layer, group.getName());
            }
        }
        this.fetchNames.collectCandidates(type, group, request, excludedIds, this.selector, this.allowedTypes, candidates);
        if (orderByPriority) {
            this.fetchNames.collectMatching(group, request, excludedIds, this.config, this.selector, candidates);
        }
        if (candidates.size() > 0) {
            // The listener feeds download events back to this scheduler. shouldAcceptAd records
            // the campaign and item. onAdPlayed clears them in its finally block even if the
            // progress listener throws. onAdProgress clears them only when the item belongs to the
            // current campaign.
            BidContext context = this.consumer.pollCandidates(request, group, downloading, existingAds, candidates, new AdEventListener4() {

                @Override
                public void onAdResult(AdData2 campaign, boolean success, String errorMessage) {
                    if (PrefetchScheduler2.this.eventListener != null) {
                        PrefetchScheduler2.this.eventListener.onAdResult(campaign, success, errorMessage);
                    }
                }

                @Override
                public void onAdLoaded(AssetDownloadItem item) {
                }

                @Override
                public void onAdProgress(AssetDownloadItem item, int percent, long size) {
                    synchronized (PrefetchScheduler2.this) {
                        // The item's title is compared with the campaign id, so progress for some
                        // other item leaves the current download recorded.
                        if (PrefetchScheduler2.this.currentCampaign != null && item.getTitle().equals(PrefetchScheduler2.this.currentCampaign.getId())) {
                            PrefetchScheduler2.this.currentCampaign = null;
                            PrefetchScheduler2.this.currentDownload = null;
                        }
                    }
                    if (PrefetchScheduler2.this.progressListener != null) {
                        PrefetchScheduler2.this.progressListener.onProgress(item, size, percent);
                    }
                    if (PrefetchScheduler2.this.debug && percent != 5) {
                        Logger4.debug("    [" + item.getPlacementId() + "][" + item.getPriority() + "] Failed to download asset[%s] for error[%s]", item.getPath(), AssetDownloader.errorName(percent));
                    }
                }

                @Override
                public void onAdPlayed(AssetDownloadItem item, long size) {
                    try {
                        if (PrefetchScheduler2.this.progressListener != null) {
                            // A percent of -1 marks this call as coming from onAdPlayed rather
                            // than from a progress step.
                            PrefetchScheduler2.this.progressListener.onProgress(item, size, -1);
                        }
                    }
                    catch (Throwable t) {
                        // Errors from the progress listener are reported through metrics instead
                        // of propagating into the dispatcher.
                        ErrorReporter.report(PrefetchScheduler2.this.metrics, t);
                    }
                    finally {
                        synchronized (PrefetchScheduler2.this) {
                            PrefetchScheduler2.this.currentCampaign = null;
                            PrefetchScheduler2.this.currentDownload = null;
                        }
                    }
                }

                @Override
                public void onHolderConsumed(AdHolder holder) {
                    if (PrefetchScheduler2.this.debug) {
                        Logger4.debug("    " + holder.toString() + " consumed");
                    }
                }

                @Override
                public void onRequestFailedWithReason(AdHolder holder, String reason) {
                    if (PrefetchScheduler2.this.debug) {
                        Logger4.debug("    " + holder.toString() + " abandoned " + reason);
                    }
                }

                @Override
                public boolean shouldAcceptAd(AdData2 data, AssetDownloadItem item) {
                    synchronized (PrefetchScheduler2.this) {
                        PrefetchScheduler2.this.currentCampaign = data;
                        PrefetchScheduler2.this.currentDownload = item;
                    }
                    if (PrefetchScheduler2.this.debug) {
                        Logger4.debug("    [" + item.getPlacementId() + "][" + item.getPriority() + "] layer[" + item.getSize() + "] weight[" + item.getNativeAdData().getWeight() + "] start to download [" + item.getFile().getName() + "]");
                    }
                    // Every ad is accepted, so this return value never vetoes a download.
                    return true;
                }
            });
            this.consumer.processResult(context);
        } else if (this.debug) {
            Logger4.debug("    [" + group.getName() + "] no candidate to fetch");
        }
    }

    public void setDispatcher(PrefetchScheduler dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Takes enablement and the serving policy from placements. It pushes the policy into
     * fetchNames and consumer and the policy's delay into the dispatcher, then recomputes allowed
     * types. A null policy turns serving off and clears config, which keeps isBlocked true until a
     * later reload. Placements, fetchNames, consumer and dispatcher must already be set.
     */
    public synchronized void reloadConfig() {
        this.assetReady = this.placements.isEnabled();
        ServingConfig serverSettings = this.placements.getPolicy();
        if (serverSettings == null) {
            this.serving = false;
            this.config = null;
            return;
        }
        ServingConfig servingSettings = serverSettings;
        this.serving = servingSettings.isServingEnabled();
        this.config = serverSettings.getBreakPolicy();
        this.fetchNames.applyConfig(serverSettings);
        this.consumer.applyConfig(serverSettings);
        this.dispatcher.setDelay(this.config.getDelay());
        this.refreshAllowedTypes();
        // Only a new serving config is announced; reloading the same one (on ad list changes)
        // is not.
        if (this.configListener != null && serverSettings != this.loadedSettings) {
            this.loadedSettings = serverSettings;
            this.configListener.onComplete();
        }
    }

    /**
     * Recomputes allowed types for the current network and calls markDownloaded on any download in
     * progress.
     */
    public synchronized void refreshState() {
        this.refreshAllowedTypes();
        if (this.currentDownload != null) {
            this.currentDownload.markDownloaded();
        }
    }

    void refreshAllowedTypes() {
        // A missing input keeps the previous list, which may still be null.
        if (this.selector == null || this.config == null || this.placements == null) {
            return;
        }
        this.allowedTypes = this.selector.filterTypes(this.config, this.placements.getNetworkType());
    }

    /**
     * Overloaded with the config listener setter below; the argument type decides which field is
     * set.
     */
    public void setEventListener(AdResultListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Told when a new serving config is loaded. */
    public void setEventListener(SimpleCallback configListener) {
        this.configListener = configListener;
    }

    public void setProgressListener(AdProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The next reloadConfig overwrites this with placements.isEnabled().
     */
    public void setAssetReady(boolean assetReady) {
        this.assetReady = assetReady;
        if (this.debug) {
            Logger4.debug("isAssetReady[" + assetReady + "]");
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConsumer(DownloadDispatcher consumer) {
        this.consumer = consumer;
    }

    public void setDownloader(AssetDownloader downloader) {
        this.downloader = downloader;
    }

    public void setStrategy(DownloadStrategyState strategy) {
        this.strategy = strategy;
    }

    public void setFetchNames(FetchNames fetchNames) {
        this.fetchNames = fetchNames;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Checks readiness first and fetch constraints second. Only a constraints failure cancels all
     * downloads; that check runs only when every collaborator is present, so the downloader is
     * non-null there.
     */
    boolean isBlocked() {
        if (this.isNotReady()) {
            if (this.debug) {
                Logger4.debug(this + " sanity check not pass");
            }
            return true;
        }
        if (this.constraintsFailed()) {
            this.downloader.cancelAll();
            if (this.debug) {
                Logger4.debug(this + " fetch constraints not pass");
            }
            return true;
        }
        return false;
    }

    private boolean isNotReady() {
        // True when shut down, not serving, assets not ready, or any required collaborator unset.
        return this.shutDown || !this.serving || !this.assetReady || this.downloader == null || this.strategy == null || this.config == null || this.context == null || this.selector == null || this.placements == null || this.fetchNames == null || this.consumer == null || this.repository == null || this.dispatcher == null || this.metrics == null;
    }

    private boolean constraintsFailed() {
        // Because && binds tighter than ||, offline fails on its own. Otherwise the check fails
        // only when tracking is disabled and the selector matches the current orientation, network
        // type, context and config.
        return this.strategy.getStrategy() == DownloadStrategyState.STRATEGY_OFFLINE || !this.placements.isTrackingEnabled() && this.selector.matches(this.placements.getOrientation(), this.placements.getNetworkType(), this.context, this.config);
    }

    /**
     * Sets shutDown, which blocks every later public entry point, then finishes the current
     * download item and stops the downloader. Nothing here clears shutDown again.
     */
    public synchronized void shutdown() {
        this.shutDown = true;
        if (this.currentDownload != null) {
            this.currentDownload.markDownloaded();
        }
        if (this.downloader != null) {
            this.downloader.stop();
        }
        if (this.debug) {
            Logger4.debug(this + " shut down");
        }
    }

    public void setSelector(FetchPolicy selector) {
        this.selector = selector;
    }

    /**
     * Also binds the placements into fetchNames and makes them the consumer's time source, so
     * setFetchNames and setConsumer must be called first.
     */
    public void setPlacements(SdkEnvironment placements) {
        this.placements = placements;
        this.fetchNames.bindPlacements(this.placements);
        this.consumer.setTimeSource(this.placements);
    }

    public void setMetrics(EventDispatcher metrics) {
        this.metrics = metrics;
    }

    public void setRepository(AdSelector repository) {
        this.repository = repository;
    }

    @Override
    public String toString() {
        // The first three flags show state as it is. Most of the rest print true when a
        // collaborator is missing. download is true if either the downloader or the strategy is
        // null, and allowTypes is true when the list is null or empty.
        return "shutdown[" + this.shutDown + "]serving[" + this.serving + "]asset[" + this.assetReady + "]download[" + (this.downloader == null || this.strategy == null) + "]ctx[" + (this.context == null) + "]DtPvid[" + (this.placements == null) + "]sect[" + (this.fetchNames == null) + "]repo[" + (this.repository == null) + "]dt[" + (this.dispatcher == null) + "]mc[" + (this.metrics == null) + "]consume[" + (this.consumer == null) + "]allowTypes[" + (this.allowedTypes == null || this.allowedTypes.size() == 0) + "]prefetch[" + (this.config == null) + "]";
    }

}
