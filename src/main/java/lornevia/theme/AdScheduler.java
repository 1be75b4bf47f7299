/*
 * Schedules auto-play for ad views grouped by their type string, tracking one playing ad per group
 * and driven by a scan that re-posts itself every 100 ms on a main-looper handler. addAd registers
 * an ad and starts the scan if it is idle. Each scan measures every ad's visible area, stops ads
 * that cannot play or are covered by a later sibling view, picks one ad per group to play, and
 * reports viewability to each ad. The scan stops itself when the scheduler is disabled, the screen
 * is off or locked, or no ad window is visible, and only a later addAd restarts it. The state
 * setters change that state only through posts to the same handler.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdScheduler {
    /**
     * Created on the main looper in the constructor; the scan and every state setter run through
     * this handler.
     */
    Handler handler = null;
    /**
     * A negative depth makes isObstructed return false at once, so obstruction checks stay off
     * until setScanDepth gives a value of zero or more.
     */
    int scanDepth = -1;

    /**
     * Keyed by AdView2.getType(); removeAd deletes a group once its list is empty.
     */
    Map<String, List<AdView2>> groups = new HashMap<String, List<AdView2>>();
    /**
     * Holds at most one ad per group key; stopPlaying and pausePlayingAd remove the entry when
     * they stop that ad.
     */
    Map<String, AdView2> playingAds = new HashMap<String, AdView2>();

    /**
     * True while a scan is posted or running; addAd checks it so that only one scan chain is
     * posted at a time.
     */
    boolean timerRunning = false;
    boolean enabled = true;
    boolean screenOn;
    boolean screenLocked;
    Iterator<String> groupIterator = null;
    String currentGroup = null;
    /**
     * Time of the last verbose log line; scans log in detail at most once every 1500 ms, and only
     * in staging mode.
     */
    long lastLogTime = 0;
    /**
     * Instance id to the viewable status stored at the last scan or by addAd, used to decide
     * whether a group's layout is unchanged.
     */
    Map<Integer, TouchBounds> lastLayouts = new HashMap<Integer, TouchBounds>();

    private void readScreenState(Context context) {
        screenOn = ThreadUtils2.isScreenOn(context);
        screenLocked = ThreadUtils2.isScreenLocked(context);
    }

    public AdScheduler(Context context) {
        handler = new MainHandler(context.getMainLooper());
        // The friend map and obstruction set must exist before any ad is added, since isObstructed
        // and removeAd read them.
        friendObstructions = new WeakHashMap<View, HashSet<Integer>>();
        obstructedIds = new HashSet<Integer>();
        locationBuffer = new int[2];
        readScreenState(context);
    }

    Runnable scanTask = new GuardedTask() {

        @Override
        public void execute() {
            // Math.abs makes a clock that moved backwards by more than 1500 ms also trigger a log.
            boolean shouldLog = AppSettings.stagingMode && Math.abs(System.currentTimeMillis() - lastLogTime) > 1500;
            if (shouldLog)
                lastLogTime = System.currentTimeMillis();

            // Leaving without re-posting ends the scan chain; timerRunning is cleared so that the
            // next addAd can start it again.
            if (!isActive()) {
                if (AppSettings.stagingMode)
                    Logger4.debug("pauseAll enable[" + enabled + "]," + "screen on[" + screenOn + "]" + "screen locked[" + screenLocked + "]");
                timerRunning = false;
                pauseAll();
                return;
            }

            groupIterator = groups.keySet().iterator();
            if (shouldLog) Logger4.debug("group size=[" + groups.size() + "]");
            boolean hasAd = false;
            while (groupIterator.hasNext()) {
                currentGroup = groupIterator.next();
                List<AdView2> ads = groups.get(currentGroup);
                int adsCount = ads.size();
                if (shouldLog) Logger4.debug("group[" + currentGroup + "] size=[" + adsCount + "]");
                if (adsCount > 0) {
                    // Recomputes every ad's viewable status first, so the loop below compares
                    // fresh bounds against the ones stored in lastLayouts.
                    refreshGroup(currentGroup);
                    AdView2 top = null;
                    boolean groupChanged = true;
                    // Pick the most visible, playable ad of the group; stop the ones that cannot play
                    for (int i = adsCount - 1; i >= 0; i--) {
                        AdView2 ad = ads.get(i);
                        if (ad.getViewableStatus() == null)
                            continue;

                        // Starts true and stays true only while each ad seen so far has no stored
                        // layout or a stored one equal to its current status; the first mismatch
                        // latches it false for the rest of the group.
                        if (groupChanged)
                            groupChanged = !lastLayouts.containsKey(ad.getInstanceId()) || lastLayouts.get(ad.getInstanceId()).equals(ad.getViewableStatus());

                        // An ad that cannot play is stopped here, but it still receives a
                        // viewability callback in the loop below.
                        if (!ad.isAutoPlay() || !ad.isVisibleToUser() || isObstructed(ad.getAdContainer(), ad.getInstanceId(), ad.getViewableStatus().clipBounds, friendObstructions, scanDepth)) {
                            if (shouldLog) Logger4.debug("group[" + currentGroup + "] ad=[" + ad.getInstanceId() + "] stop");
                            ad.stop();
                            continue;
                        }

                        if (top != null && top.getViewableStatus() != null) {
                            // A candidate replaces top if it shows more area or has a lower type
                            // ordinal. With top at weight 50 and ordinal 2, an ad at weight 30 and
                            // ordinal 1 still wins. On equal weight and ordinal, the ad with the
                            // higher list index, visited first, is kept.
                            if (top.getViewableStatus().weight < ad.getViewableStatus().weight || top.getAdTypeOrdinal() > ad.getAdTypeOrdinal()) {
                                if (shouldLog && top.getViewableStatus() != null)
                                    if (top.getViewableStatus().weight < ad.getViewableStatus().weight)
                                        Logger4.debug("group[" + currentGroup + "] change from=[" + top.getInstanceId() + "][" + top.getViewableStatus().weight + "] to [" + ad.getInstanceId() + "][" + ad.getViewableStatus().weight + "]");
                                    else
                                        Logger4.debug("group[" + currentGroup + "] change from=[" + top.getInstanceId() + "][" + top.getAdTypeOrdinal() + "] to [" + ad.getInstanceId() + "][" + ad.getAdTypeOrdinal() + "]");
                                top = ad;
                            }
                        } else
                            top = ad;
                    }

                    // Starting, switching or stopping the group's playing ad happens only when
                    // groupChanged is still true.
                    if (groupChanged) {

                        if (top != null) {
                            if (shouldLog)
                                Logger4.debug("group[" + currentGroup + "], playAd=[" + top.getInstanceId() + "] isStarted[" + top.isPlaying() + "]");

                            // A different ad playing in this group is stopped and removed first,
                            // so the check below finds no entry and records top.
                            AdView2 playingAd = getPlayingAd(currentGroup);
                            if (playingAd != null && !playingAd.equals(top))
                                pausePlayingAd(currentGroup, playingAd.getInstanceId());

                            if (!playingAds.containsKey(currentGroup))
                                playingAds.put(currentGroup, top);

                            if (!top.isPlaying()) {
                                top.start();
                            }
                        } else {
                            if (shouldLog) Logger4.debug("group[" + currentGroup + "], no scrolling and no ad");
                            stopPlaying(currentGroup);
                        }
                    }

                    // Runs on every scan that found a top ad, whether or not the playing ad was
                    // switched.
                    if (top != null)
                        top.resumeTracking();

                    for (int i = 0; i < adsCount; i++) {
                        AdView2 ad = ads.get(i);
                        if (ad.getViewableStatus() == null)
                            continue;
                        // An ad counts as viewable only with a positive visible area and
                        // isVisibleNow(); ads with a null status get neither callback.
                        if (ad.getViewableStatus().weight > 0 && ad.isVisibleNow()) {
                            ad.onViewable();
                        } else
                            ad.onNotViewable();

                        lastLayouts.put(ad.getInstanceId(), ad.getViewableStatus());
                    }
                    hasAd = true;

                } else {
                    if (shouldLog) Logger4.debug("pause group[" + currentGroup + "]");
                    stopPlaying(currentGroup);
                }

            }
            if (shouldLog)
                Logger4.debug("size=" + groups.size());

            // The scan keeps running only while some group had ads and at least one ad's window is
            // visible; otherwise the chain ends and addAd must restart it.
            if (hasAd && hasVisibleAd())
                handler.postDelayed(scanTask, 100);
            else {
                timerRunning = false;
                if (AppSettings.stagingMode) Logger4.debug("stop has ad " + hasAd);
            }

            if (shouldLog)
                Logger4.debug("time=" + (System.currentTimeMillis() - lastLogTime));
        }

        @Override
        public void reportError(Throwable e) {
            // Clears the flag so that addAd can start a new scan after a failed run instead of
            // finding timerRunning stuck at true.
            timerRunning = false;
            super.reportError(e);
        }
    };


    /**
     * View to the instance ids for which that view is not counted as an obstruction; weak keys let
     * detached views be collected.
     */
    WeakHashMap<View, HashSet<Integer>> friendObstructions;
    /**
     * Ids already logged as obstructed, so that the non-debug log line is written once per id
     * until removeAd clears it.
     */
    private HashSet<Integer> obstructedIds;
    /**
     * Two-int buffer passed to each ThreadUtils2.getVisibleRect call.
     */
    private int[] locationBuffer;

    void setScanDepth(int depth) {
        scanDepth = depth;
    }

    /**
     * The same view can be a friend of several ads; repeated calls with the same id leave the set
     * unchanged.
     */
    public void addFriendObstruction(View view, int id) {
        HashSet<Integer> ids;
        if (friendObstructions.containsKey(view))
            ids = friendObstructions.get(view);
        else {
            ids = new HashSet<Integer>();
            friendObstructions.put(view, ids);
        }
        ids.add(id);
        if (AppSettings.stagingMode) Logger4.debug("add friend obstruction view for " + id + ", " + view.toString());
    }

    void setEnabled(final Context context, final boolean enable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Acts only on a real change. Enabling re-reads the screen state but posts no
                // scan; disabling cancels the pending scan and stops every playing ad.
                if (enabled != enable) {
                    enabled = enable;
                    if (enabled)
                        readScreenState(context);
                    else {
                        handler.removeCallbacks(scanTask);
                        timerRunning = false;
                        pauseAll();
                    }
                    if (AppSettings.stagingMode)
                        Logger4.debug("is enable [" + enabled + "]");
                }
            }
        });
    }

    /**
     * enabled is checked before posting and again inside the post, since it may change between the
     * two.
     */
    void setScreenOn(final Context context, final boolean on) {
        if (enabled)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (enabled && screenOn != on) {
                        screenOn = on;
                        // Turning the screen off refreshes the lock flag and sends onNotViewable
                        // to every ad; playback itself is stopped by the next scan, which sees
                        // isActive() false.
                        if (!screenOn) {
                            screenLocked = ThreadUtils2.isScreenLocked(context);
                            releaseAds();
                        }
                        if (AppSettings.stagingMode)
                            Logger4.debug("is screen on [" + screenOn + "] is screen locked [" + screenLocked + "]");
                    }
                }
            });
    }

    void setScreenLocked(final boolean locked) {
        if (enabled)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Stores the flag even when it is unchanged; the next scan acts on it through
                    // isActive().
                    if (enabled) {
                        if (AppSettings.stagingMode)
                            Logger4.debug("is screen locked [" + locked + "]");
                        screenLocked = locked;
                    }
                }
            });
    }

    final boolean isActive() {
        return enabled && screenOn && !screenLocked;
    }

    /**
     * Returns true as soon as any ad in any group reports a visible window.
     */
    final boolean hasVisibleAd() {
        for (String adType : groups.keySet())
            for (AdView2 ad : groups.get(adType))
                if (ad.isWindowVisible())
                    return true;

        return false;
    }

    private AdView2 getPlayingAd(String groupName) {
        return playingAds.containsKey(groupName) ? playingAds.get(groupName) : null;
    }

    final void pauseAll() {
        // Iterate over a copy: stopPlaying removes entries from playingAds
        for (String s : new ArrayList<String>(playingAds.keySet()))
            stopPlaying(playingAds.get(s).getType());
    }

    private void stopPlaying(String groupName) {
        if (playingAds.containsKey(groupName)) {
            playingAds.get(groupName).stop();
            playingAds.remove(groupName);
        }
    }

    /**
     * Stops only when the group's playing ad has this instance id; otherwise nothing happens.
     */
    private void pausePlayingAd(String groupName, int currentIndex) {
        if (playingAds.containsKey(groupName) && playingAds.get(groupName).getInstanceId() == currentIndex) {
            if (AppSettings.stagingMode)
                Logger4.debug("pause [" + playingAds.get(groupName).getInstanceId() + "] [" + currentIndex + "]");
            playingAds.get(groupName).stop();
            playingAds.remove(groupName);
        }

    }

    // Walks up the view tree and checks whether a sibling drawn above the view overlaps the region
    boolean isObstructed(View view, int id, Rect region, WeakHashMap<View, HashSet<Integer>> friendObstructions, int scanDepth) {
        // Depth d checks the siblings of the view and of d ancestors, for d+1 levels in all; depth
        // 0 checks only the view's own later siblings.
        if (scanDepth < 0)
            return false;

        // A copy is needed because Rect.intersect overwrites the rectangle it is called on.
        final Rect r = new Rect(region.left, region.top, region.right, region.bottom);

        if (AppSettings.stagingMode)
            Logger4.debug("[" + id + "] scan depth " + scanDepth);
        try {

            ViewParent vp = view.getParent();

            if (!(vp instanceof ViewGroup))
                return false;

            ViewGroup parentGroup = (ViewGroup) vp;
            final int viewIndex = parentGroup.indexOfChild(view);
            int groupChildCount = parentGroup.getChildCount();
            // Children after the view's index are drawn above it in the default drawing order, so
            // only those are checked as covers.
            final boolean hasNextTreeBrach = viewIndex + 1 < groupChildCount;

            if (hasNextTreeBrach)
                for (int i = viewIndex + 1; i < groupChildCount; i++) {
                    View nextTreeBranch = parentGroup.getChildAt(i);
                    // A sibling registered as a friend of this id is skipped even if it overlaps
                    // the region.
                    if (friendObstructions.containsKey(nextTreeBranch) &&
                            friendObstructions.get(nextTreeBranch).contains(id)) {
                        if (AppSettings.stagingMode)
                            Logger4.debug("find friend obstruction view[" + nextTreeBranch + "] for " + id);
                        continue;
                    }

                    if (!ThreadUtils2.isHidden(nextTreeBranch)) {
                        Rect visibleRect = ThreadUtils2.getVisibleRect(nextTreeBranch, locationBuffer);

                        // The first hidden-free sibling whose visible rectangle meets the region
                        // ends the search with true.
                        if (r.intersect(visibleRect)) {

                            if (AppSettings.stagingMode)
                                Logger4.debug("find obstruction view[" + nextTreeBranch + "] for " + id);
                            // Only the first obstruction seen for an id is logged at the normal
                            // level; later ones log only in staging mode.
                            if (!obstructedIds.contains(id)) {
                                Logger4.log(Logger4.logLevel, "find obstruction view[" + nextTreeBranch + "] for " + id + " scan depth " + scanDepth);
                                obstructedIds.add(id);
                            }
                            return true;
                        }
                    }
                }
            // Recurses with the original region and depth minus one; once the depth falls below
            // zero, the next call returns false.
            if (vp instanceof View)
                return isObstructed((View) vp, id, region, friendObstructions, --scanDepth);

        } catch (Exception e) {
            // Any exception during the walk is logged and the view is treated as not obstructed.
            Logger4.logException(e);
        }

        return false;
    }

    private void refreshGroup(String groupName) {
        if (groups.containsKey(groupName)) {
            List<AdView2> ads = groups.get(groupName);
            for (int i = 0; i < ads.size(); i++)
                computeLayout(ads.get(i));
        }
    }

    /**
     * Sets a null status when the container is hidden or has no visible rectangle, and the scan
     * then skips that ad. Otherwise it stores the visible bounds, the visible area as weight, and
     * clip bounds used by the obstruction check.
     */
    private TouchBounds computeLayout(AdView2 ad) {
        TouchBounds result = null;
        if (ad != null) {
            ViewableRelativeLayout adContainer = ad.getAdContainer();

            if (ThreadUtils2.isHidden(adContainer)) {
                ad.setViewableStatus((TouchBounds) null);
                return result;
            }

            Rect visibleRect = ThreadUtils2.getVisibleRect(adContainer);
            if (visibleRect == null) {
                ad.setViewableStatus((TouchBounds) null);
                return result;
            }

            result = new TouchBounds();
            result.bounds = visibleRect;
            result.weight = ThreadUtils2.getVisibleArea(adContainer, result.bounds);
            result.clipBounds = ThreadUtils2.getVisibleRect(adContainer, locationBuffer);

            ad.setViewableStatus(result);
        }
        return result;
    }

    /**
     * Ignored while disabled. Adding the same ad twice does not duplicate it in the list, but its
     * layout is recomputed and stored again.
     */
    public void addAd(AdView2 ad) {
        try {
            if (enabled) {
                int id = ad.getInstanceId();
                String groupName = ad.getType();
                List<AdView2> group;
                if (groups.containsKey(groupName))
                    group = groups.get(groupName);
                else {
                    group = new ArrayList<AdView2>();
                    groups.put(groupName, group);
                }
                TouchBounds touchBounds = computeLayout(ad);
                if (group.indexOf(ad) == -1) {
                    group.add(ad);
                    if (AppSettings.stagingMode) Logger4.debug("add [" + id + "] " + timerRunning);
                }

                // Recording the layout now gives the first scan a stored value to compare with; a
                // null layout clears any stale entry.
                if (touchBounds != null)
                    lastLayouts.put(id, touchBounds);
                else
                    lastLayouts.remove(id);

                // The first add after an idle period starts the scan after a 100 ms delay.
                if (!timerRunning) {
                    timerRunning = true;
                    handler.postDelayed(scanTask, 100);
                }
            }
        } catch (Exception e) {
            Logger4.logException(e);
        }
    }

    public void removeAd(AdView2 ad) {
        try {
            int id = ad.getInstanceId();
            // Clearing the id lets a later obstruction of a new ad with the same id be logged
            // again.
            obstructedIds.remove(id);

            String groupName = ad.getType();
            // Stops the ad only if it is the group's recorded playing ad.
            pausePlayingAd(groupName, id);
            if (groups.containsKey(groupName)) {
                List<AdView2> group = groups.get(groupName);
                group.remove(ad);
                if (AppSettings.stagingMode)
                    Logger4.debug("remove [" + id + "]");
                // Dropping an empty group keeps later scans and hasVisibleAd from visiting it.
                if (group.size() == 0)
                    groups.remove(groupName);
            }
            lastLayouts.remove(ad.getInstanceId());

            ad.onNotViewable();
        } catch (Exception e) {
            Logger4.logException(e);
        }
    }

    /**
     * Sends onNotViewable to every registered ad without stopping any of them or changing
     * playingAds.
     */
    final void releaseAds() {
        for (String group : groups.keySet()) {
            List<AdView2> ads = groups.get(group);
            for (int i = 0; i < ads.size(); i++)
                ads.get(i).onNotViewable();
        }
    }

    /**
     * Multi-line debug dump of the timer and screen flags, the playing ad of each group, and every
     * registered ad with its status.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("=====================").append("\n");
        result.append("mIsTimerRunning[").append(timerRunning).append("]").append("\n");
        result.append("screen on      [").append(screenOn).append("]").append("\n");
        result.append("screen locked  [").append(screenLocked).append("]").append("\n");
        if (playingAds != null) {
            result.append("PlayingAd :    [").append("\n");
            for (String key : playingAds.keySet()) {
                AdView2 ad = playingAds.get(key);
                result.append("\t").append(ad).append(ad.getViewableStatus()).append("\n");
            }
            result.append("]").append("\n");
        }
        result.append("size           [").append(groups.size()).append("]").append("\n");
        if (groups.size() > 0) {
            result.append("[").append("\n");
            for (String adType : groups.keySet()) {
                List<AdView2> group = groups.get(adType);
                for (int i = 0; i < group.size(); i++) {
                    AdView2 adView = group.get(i);
                    result.append("\t").append(adView).append("inParent[").append(adView.getAdContainer().isInParent()).append("]").append(adView.getViewableStatus()).append("\n");
                }
            }
            result.append("]").append("\n");
        }
        result.append("=====================").append("\n");
        return result.toString();
    }
}
