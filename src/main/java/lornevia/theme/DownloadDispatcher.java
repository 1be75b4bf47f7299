/*
 * Sorts ad candidates into per-layer queues and then turns the chosen ads into asset download
 * items or immediate ready results. pollCandidates drains a candidate queue. Each candidate goes
 * to fetchStrategy if it already carries ad data, or to candidateRouter if it does not, and the
 * layer map fetchStrategy fills is packed into a BidContext. processResult consumes that context,
 * deciding per ad whether to enqueue downloads or skip it and start the prefetch timer, while the
 * download callbacks post-process finished ads and report them through the listener. setTimeSource
 * must precede pollCandidates, and setTimer and setHandler must precede the paths in processResult
 * and the callbacks that use them.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;

import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

public class DownloadDispatcher {
    boolean debug = false;
    Handler handler = null;
    private SdkEnvironment timeSource = null;
    private AdSelector unitTracker = null;
    Context context = null;
    private AssetDownloader downloadQueue = null;
    EventDispatcher errorSink = null;
    /**
     * Post-processing timeout handed to prepareResource; starts at 100 and is replaced by
     * applyConfig when a prefetch config is present.
     */
    long timeout = 100;
    /**
     * Lower and upper scale bounds passed to candidateRouter; they default to 0.0 and 1.0 until
     * applyConfig overwrites both.
     */
    private double scaleMin = 0.0;
    private double scaleMax = 1.0;
    PrefetchScheduler timer = null;
    private DedupResolver fetchStrategy = null;
    private WaterfallResolver candidateRouter = null;

    /**
     * Stores the collaborators only; timeSource, timer and handler stay null until their setters
     * run.
     */
    public DownloadDispatcher(final boolean debug, final Context context, final AssetDownloader downloadQueue,
                              final AdSelector unitTracker, final EventDispatcher errorSink,
                              DedupResolver fetchStrategy, WaterfallResolver candidateRouter) {
        this.debug = debug;
        this.context = context;
        this.unitTracker = unitTracker;
        this.downloadQueue = downloadQueue;
        this.errorSink = errorSink;

        this.fetchStrategy = fetchStrategy;
        this.candidateRouter = candidateRouter;
    }

    public void setTimeSource(SdkEnvironment timeSource) {
        this.timeSource = timeSource;
    }

    /**
     * Each resolver call returns the next candidate to examine, so the resolvers take over polling
     * of the shared candidates queue. The loop ends when they return null or when the selector
     * reports no remaining depth. Only fetchStrategy receives adQueues and adIds, so only it can
     * place ads into layers.
     */
    synchronized BidContext pollCandidates(InternalRequestInfo requestInfo, QueueEntry selector, Set<String> unitNames,
                                           HashSet<String> adIds, PriorityQueue<AdHolder> candidates,
                                           final AdEventListener4 listener) {

        final int requestType = requestInfo.getFetchType();

        // Reverse key order makes processResult visit higher layers first, e.g. keys 1, 3, 2 are
        // walked as 3, 2, 1.
        TreeMap<Integer, PriorityQueue<AdHolder>> adQueues = new TreeMap<Integer, PriorityQueue<AdHolder>> (
                Collections.reverseOrder());

        if(debug) {
            Logger4.debug(selector.toString() + " candidate size[" + candidates.size() + "]");
            Logger4.debug("    [" + selector.getName() + "] onGoing["
                    + unitTracker.getCount(selector.getName())
                    + "] isRunning["
                    + timer.isScheduled(selector.getName())
                    + "]");
            Logger4.debug("    =====================================");
        }

        // Loop through the ads
        AdHolder candidate = candidates.poll();
        // Read once before the loop, so every router call in one poll sees the same timestamp.
        long elapsed = timeSource.getLastUpdateTime();

        while (candidate != null && selector.hasDepth()) {

            if(candidate.getAdData() != null) {
                candidate = fetchStrategy.selectNext(selector, candidate, candidates, unitNames, adQueues, adIds, listener);

            } else {
                candidate = candidateRouter.resolveUnits(requestInfo, elapsed, selector, candidate, timeSource, unitTracker, scaleMin, scaleMax, candidates, listener);
            }
        }

        // The fetch type is stored as the context priority, and processResult reads it back as its
        // action code.
        BidContext rtnCtx = new BidContext();
        rtnCtx.setPriority(requestType);
        rtnCtx.setSelector(selector);
        rtnCtx.setRequestInfo(requestInfo);
        rtnCtx.setQueues(adQueues);
        rtnCtx.setFilter(listener);
        return rtnCtx;
    }

    /**
     * Walks the layers in descending order and empties each layer's queue, either collecting
     * download items for an ad or marking that the timer should start; then it hands all items
     * over in a single enqueue and adjusts the timer from the running count.
     */
    synchronized void processResult(BidContext ctx) throws IOException {
        int action = ctx.getPriority();
        QueueEntry selector = ctx.getSelector();
        Map<Integer, PriorityQueue<AdHolder>> adQueues = ctx.getQueues();
        AdEventListener4 listener = ctx.getFilter();

        // Action 5 forces every ad into the download path and also skips the timer bookkeeping at
        // the end; actions 0 and 2 are the matching actions that may start the timer.
        final boolean addToDownloadQueue = (action == 5);
        final boolean match = (action == 0 || action == 2);
        final String name = selector.getName();
        // Collects items from all layers in AdItemComparator order, so the downloader receives
        // them as one batch after the loop.
        final PriorityQueue<AssetDownloadItem> downloadQueue = new PriorityQueue<AssetDownloadItem>(10, new AdItemComparator());
        final InternalRequestInfo requestInfo = ctx.getRequestInfo();

        Iterator<Integer> it = adQueues.keySet().iterator();
        while (it.hasNext()) {

            Integer layer = it.next();
            PriorityQueue<AdHolder> candidates = adQueues.get(layer);
            AdHolder candidate = candidates.poll();

            boolean shouldStartTimer = false;
            while (candidate != null) {
                final AdData2 unit = candidate.getAdData();
                boolean ok = false;

                // With action 5 every ad passes. With a non-matching action such as 1, every ad
                // passes while the timer is not scheduled. With action 0 or 2, the ad passes only
                // if unitTracker finds it eligible.
                if(addToDownloadQueue || (!match && !timer.isScheduled(name)) || unitTracker.isEligible(name, unit)) {
                    ok = true;
                }
                if(ok) {
                    enqueueDownloads(selector, candidate, unit, downloadQueue, listener);
                } else {
                    shouldStartTimer = true;

                    if(debug) {
                        String key = (unit.getAdId() != (-1)) ? String.valueOf(unit.getAdId()) : unit.getCampaignId();
                        Logger4.debug("    [" + name + "] skip [" + key + "] layer[" + candidate.getAdId() + "]");
                    }
                }

                candidate = candidates.poll();
            }

            // The timer is considered only for matching actions, and only when at least one ad in
            // this layer was skipped; the scheduled state is rechecked for each layer.
            if(match && !timer.isScheduled(name)) {
                if(shouldStartTimer) {
                    if(debug) {
                        Logger4.debug("    [" + name + "] layer[" + layer + "] should start timer");
                    }
                    timer.schedule(requestInfo);
                }
            }
        }

        if(downloadQueue.size() > 0) {
            this.downloadQueue.enqueue(downloadQueue);
        }

        // Forced downloads end here, so the timer is neither cancelled nor started for action 5.
        if(addToDownloadQueue) {
            return;
        }

        int running = unitTracker.getCount(name);
        if(timer.isScheduled(name)) {
            // A scheduled timer with no units still running is cancelled through the handler; any
            // exception from the cancel is only logged.
            if(running == 0) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger4.debug("    [" + name + "] earlier finish.");
                            timer.cancel(requestInfo);
                        } catch (Exception e) {
                            Logger4.error(e);
                        }
                    }
                });
            }
        } else {
            // Example: with the timer idle and action 2, a count of 2 schedules it while a count
            // of 1 does not; non-matching actions never schedule here.
            if(running > 1) {
                if(match) {
                    if (debug) {
                        Logger4.debug("    [" + name + "] more than one resolving unit");
                    }
                    timer.schedule(requestInfo);
                }
            }
        }
    }

    /**
     * Adds one download item per preloadable asset whose MediaFiles status is not 4. If no item
     * was added, the ad is post-processed at once and reported ready. In both cases the listener
     * is finally told that the holder was consumed.
     */
    void enqueueDownloads(QueueEntry selector, AdHolder holder, AdData2 unit, PriorityQueue<AssetDownloadItem> downloadQueue,
                          AdEventListener4 listener) throws IOException {
        // Version scaled by ten and truncated toward zero, e.g. 2.57 becomes 25.
        final int sdkVersion = (int) (unit.getVersion() * 10);
        // The same key is attached to every item built for this holder as its ad source.
        AssetType historyKey = new AssetType(selector.getPriority(), selector.getWeight(),
                holder.getAdId(), holder.getCapacity(), sdkVersion, 0);

        boolean shouldNotify = false;
        if(unit.getAssets() != null) {
            Iterator<Map.Entry<String, Asset>> it = unit.getAssets().entrySet().iterator();
            while(it.hasNext()) {
                final Asset asset = it.next().getValue();
                if(asset.isPreloadable()) {
                    if(MediaFiles.getStatus(context, asset) != 4) {
                        AssetDownloadItem item = createDownloadTask(selector, holder.isReady(), listener, unit, asset);
                        if (item != null) {
                            item.setAdSource(historyKey);
                            downloadQueue.add(item);
                            shouldNotify = true;
                        }
                    }
                }
            }
        }

        final String unitName = selector.getName();
        // No items means there were no assets, every asset already had status 4, or
        // createDownloadTask returned null for each one.
        if(!shouldNotify)
        {
            // A failed post-process marks the unit not ready before the check below, so no ready
            // result follows a failure.
            if (!prepareResource(unit, timeout)) {
                unit.setReady(false);
                if (listener != null) {
                    listener.onRequestFailedWithReason(holder, "is post processing error");
                }
            }

            // Reported with the reused flag true, since no download was needed; a unit that was
            // not ready beforehand is also not reported.
            if (unit.isReady() && listener != null) {
                if (debug) {
                    String key = (unit.getAdId() != (-1)) ? String.valueOf(unit.getAdId()) : unit.getCampaignId();
                    Logger4.debug("    [" + unitName + "][" + key + "] profile ready reused[" + true + "] owner " + unit.getOwner() + " " + Arrays.toString(unit.getTags()));
                }
                listener.onAdResult(unit, true, unitName);
            }
        }
        else
        {
            if(debug) {
                String key = (unit.getAdId() != (-1)) ? String.valueOf(unit.getAdId()) : unit.getCampaignId();
                Logger4.debug("    [" + unitName + "][" + key + "] add to download queue");
            }
        }

        // Runs on both paths, whether items were queued or the ad was resolved immediately.
        if(listener != null) {
            listener.onHolderConsumed(holder);
        }
    }

    /**
     * Copies url, file name, size and md5 from the typed asset. It returns null when the unit is
     * null, the asset is null or of another type, the url or name is missing, the size is zero, or
     * the target path resolves outside the download directory.
     */
    AssetDownloadItem createDownloadTask(QueueEntry selector, boolean shouldOpenByDefault,
                               final AdEventListener4 listener, final AdData2 unit, Asset asset) {
        AssetDownloadItem item = null;

        if(unit != null) {

            String url = null;
            String name = null;
            long size = 0;
            String md5 = null;

            if(asset != null) {
                // Asset types other than these three leave url and name null, so no item is built.
                switch (asset.getType()) {
                    case VIDEO: {
                        VideoAdItem media = (VideoAdItem) asset;
                        size = media.getSize();
                        url = media.getUrl();
                        name = media.getFileName();
                        md5 = media.getMd5();
                    }
                    break;
                    case IMAGE: {
                        ImageAdItem media = (ImageAdItem) asset;
                        size = media.getSize();
                        url = media.getUrl();
                        name = media.getFileName();
                        md5 = media.getMd5();
                    }
                    break;
                    case REMOTE_FILE: {
                        RemoteFileAdItem media = (RemoteFileAdItem) asset;
                        size = media.getSize();
                        url = media.getUrl();
                        name = media.getFileName();
                        md5 = media.getMd5();
                    }
                    break;
                }
            }

            String downloadDir = String.valueOf(SdkStorage.getInstance(context).getDownloadDir());
            // Joined without a separator, so the directory string needs a trailing one: "/dl" plus
            // "a.mp4" gives "/dla.mp4", which isInsideDir rejects.
            String filePath = downloadDir + name;

            // A name such as "../x" resolves outside the directory and fails the containment
            // check, so it produces no item.
            if(url != null && name != null && size != 0 && isInsideDir(downloadDir, filePath)) {

                item = new AssetDownloadItem();
                item.setFileSize(size);
                item.setUrl(url);
                item.setPath(filePath);
                item.setTitle(unit.getId());

                item.setSubtitle(md5);
                item.setLastUsed(System.currentTimeMillis());
                item.setNativeAdData(unit);
                // Visibility follows holder.isReady() from enqueueDownloads.
                item.setVisible(shouldOpenByDefault);
                item.setPlacementId(selector.getName());

                item.setCallback(new AssetDownloadListener() {

                    @Override
                    public boolean onStart(AssetDownloadItem downloadItem) {
                        // Without a listener every download is accepted; otherwise the listener
                        // decides per unit and item.
                        return listener == null || listener.shouldAcceptAd(unit, downloadItem);
                    }

                    @Override
                    public void onProgress(AssetDownloadItem downloadItem) {
                        if (listener != null) {
                            listener.onAdLoaded(downloadItem);
                        }
                    }

                    // Runs per finished file: post-processing is repeated, and the result is
                    // posted only when all of the unit's assets are present and the state is not
                    // yet READY. The finally block reports the item and duration even after the
                    // early return or an exception.
                    @Override
                    public void onComplete(AssetDownloadItem downloadItem, long duration) {
                        try {

                            if(debug) {
                                Logger4.debug("    [" + downloadItem.getPlacementId() + "][" + downloadItem.getTitle() + "] complete[%s]", downloadItem.getFile().getName());
                            }

                            if (prepareResource(unit, timeout)) {
                                // Other assets of the unit are still missing, so this completion
                                // reports nothing yet; the finally block still runs.
                                if(!MediaFiles.allPresent(context, unit.getAssets())) {
                                    return;
                                }

                                if (unit.getState() != CreativeState.READY) {
                                    if (listener != null) {

                                        if(debug) {
                                            String key = (unit.getAdId() != (-1)) ? String.valueOf(unit.getAdId()) : unit.getCampaignId();
                                            Logger4.debug("    [" + selector.getName() + "][" + key + "] profile ready reused[" + false + "] owner " + unit.getOwner() + " " + Arrays.toString(unit.getTags()));
                                        }

                                        // The result is delivered on the handler, and its own
                                        // failures are only logged.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    listener.onAdResult(unit, false, selector.getName());
                                                } catch (Throwable e) {
                                                    Logger4.error(e);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // Any Throwable from post-processing is logged and also sent to
                            // errorSink.
                            Logger4.error(e);
                            ErrorReporter.report(errorSink, e);
                        } finally {
                            if (listener != null) {
                                listener.onAdPlayed(downloadItem,  duration);
                            }
                        }
                    }

                    @Override
                    public void onError(AssetDownloadItem downloadItem, int errorCode, long duration) {
                        // The partial file is removed only when AdValidator asks for it; a failed
                        // delete is reported to errorSink rather than thrown.
                        if(AdValidator.shouldDeleteFiles(context, unit.getAssets())) {
                            File file = downloadItem.getFile();
                            if (file != null) {
                                try {
                                    if (file.exists()) {
                                        if (file.delete() && debug) {
                                            Logger4.debug("delete " + downloadItem.getPath());
                                        }
                                    }
                                } catch (Throwable e) {
                                    ErrorReporter.report(errorSink, e);
                                }
                            }
                        }

                        // The listener receives the error code and duration whether or not a file
                        // was deleted.
                        if (listener != null) {
                            listener.onAdProgress(downloadItem, errorCode, duration);
                        }
                    }
                });
            }
        }
        return item;
    }

    /**
     * Post-processes the ad and records its profile.
     *
     * @return true if the ad was post processed.
     */
    boolean prepareResource(AdData2 unit, long timeout) throws IOException {
        boolean rtn = false;

        // A null unit or a missing profile returns false without post-processing. On success the
        // profile's string form is stored in unitTracker under the unit key.
        if(unit != null && unit.getProfile() != null) {
            if(AdValidator.postProcess(context, unit, timeout)) {

                unitTracker.setProfile(unit.getKey(), unit.getProfile().toString());
                rtn = true;
            }
        }
        return rtn;
    }

    /**
     * A null config changes nothing. The timeout is replaced only when a prefetch config exists,
     * while both scale bounds are always replaced.
     */
    public void applyConfig(ServingConfig config) {
        if(config != null) {
            if(config.getPrefetchConfig() != null) {
                this.timeout = config.getPrefetchConfig().getPostProcessTimeout();
            }

            this.scaleMin = config.getScaleMin();
            this.scaleMax = config.getScaleMax();
        }
    }

    public void setTimer(PrefetchScheduler timer) {
        this.timer = timer;
    }

    /**
     * Canonical paths resolve "." and ".." segments before comparing. Appending the separator
     * makes "/dl" reject "/dl2/x" and also rejects the directory itself. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Needed before processResult can cancel the timer and before download completions can post
     * results.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
