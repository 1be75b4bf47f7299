/*
 * Turns ad-related messages into reporting calls, impression counts and follow-up messages.
 * handleMessage reads an EventType ordinal from the message bundle and passes the bundle to one
 * private handler. Ad requests are reported and counted per placement group. The counts build up
 * in eventCounts under the monitor of this object and are swapped out and handed to adStore by one
 * delayed task at a time. An impression event can dispatch a PRELOAD message back onto the event
 * bus. A click can hand a macro-expanded URL to the primary callback, and most paths end in
 * handleTriggerEvent, which runs the bundle's TriggerResponse.
 */
package lornevia.theme;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdEventHandler implements MessageHandler {

    /**
     * Milliseconds between the first counted ad request and the hand-off of group counts to
     * adStore (60 s).
     */
    private final long countFlushDelay = 60000;
    /**
     * Milliseconds between the first ad removal and the config flush (10 s).
     */
    private final long flagResetDelay = 10000;

    SdkController adContext = null;
    private SdkEnvironment config = null;
    AdContext adStore = null;

    /**
     * Group name to number of ad requests since the last flush; each flush replaces the map with a
     * new one, so every access must hold the monitor of this handler.
     */
    Map<String, Integer> eventCounts = null;
    /**
     * Cache of placement to group name, filled only when a group is found, so unmatched placements
     * are looked up again on each call.
     */
    private Map<String, String> placementGroupNames = null;
    /**
     * Set while a config flush is pending, so repeated removals inside the 10 s window post only
     * one task.
     */
    boolean resetScheduled = false;
    /**
     * Set while a count flush is pending; cleared by the posted task once it has handed off the
     * map.
     */
    boolean flushScheduled = false;
    private Object lock = null;
    private ConcurrentHashMap<String, Boolean> activeRequests = null;

    public AdEventHandler(SdkController context, AdContext store, SdkEnvironment config) {
        adContext = context;
        adStore = store;
        this.config = config;
        eventCounts = new HashMap<String, Integer>();
        placementGroupNames = new HashMap<String, String>();
        lock = new Object();
        activeRequests = new ConcurrentHashMap<String, Boolean>();
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if(adContext.isShuttingDown()){
                return;    // NOP
            }

            Bundle data = msg.getData();
            // The bundle carries the enum ordinal; an out-of-range value throws, and the catch
            // below reports it like any other failure.
            EventType type = EventType.values()[data.getInt("type")];

            switch (type) {
                case AD_EVENT:
                    handleAdEvent(data);
                    break;
                case AD_REQUEST:
                    handleAdRequest(data);
                    break;
                case AD_NETWORK_REQUEST:
                    handleNetworkRequest(data);
                    break;
                case AD_FLYING_REQUEST:
                    handleFlyingRequest(data);
                    break;
                case AD_REMOVE:
                    onAdRemove(data);
                    break;
                case VIDEO_VIEW:
                    handleVideoView(data);
                    break;
                case AD_FETCH:
                    handleAdFetch(data);
                    break;
                case APP_REQUEST:
                    handleAppRequest(data);
                    break;
                case TRIGGER_EVENT:
                    handleTriggerEvent(data);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            // Every Throwable is reported instead of propagated, so one bad message does not stop
            // later ones on this handler.
            ErrorReporter.report(adContext.getEventBus(), e);
        }
    }

    /**
     * Debounces removals: the first one posts a flush 10 s later, and any others before it runs
     * change nothing.
     */
    private void onAdRemove(Bundle data) {
        if (!resetScheduled) {
            resetScheduled = true;

            adContext.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adContext.getConfig().flush();
                    resetScheduled = false;
                }
            }, flagResetDelay);
        }
    }

    /**
     * Adds one to the counter of the placement's group; if the store has no group set, nothing is
     * counted or scheduled.
     */
    private void recordImpression(String placement) {
        PlacementGroupSet groups = adStore.getPlacementGroups();

        if (groups != null) {

            if (!placementGroupNames.containsKey(placement)) {
                PlacementGroup group = groups.getGroupByPlacement(placement);

                if (group != null) {

                    placementGroupNames.put(placement, group.getName());
                }
            }

            String groupName = placementGroupNames.get(placement);

            if (groupName != null) {

                synchronized(this) {

                    // A group seen for the first time since the last flush starts at 0, so its
                    // first request stores 1.
                    if (!eventCounts.containsKey(groupName)) {

                        eventCounts.put(groupName, 0);
                    }

                    int count = eventCounts.get(groupName) + 1;

                    eventCounts.put(groupName, count);
                }
            }

            // The flush is scheduled even when the placement maps to no group, as long as a group
            // set exists.
            if (!flushScheduled) {
                flushScheduled = true;

                adContext.getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Map<String, Integer> eventCountsTemp = null;

                        // The map is swapped under the same lock as the increments, so requests
                        // counted while the store runs land in the fresh map and wait for the next
                        // flush.
                        synchronized (AdEventHandler.this) {

                            eventCountsTemp = eventCounts;
                            eventCounts = new HashMap<String, Integer>();
                        }

                        // Counts are persisted only when applyGroupCounts reports true.
                        if (adStore.applyGroupCounts(eventCountsTemp)) {

                            adStore.saveGroupCounts();
                        }

                        flushScheduled = false;
                    }
                }, countFlushDelay);
            }
        }
    }

    private void handleAdRequest(Bundle data) {

        String placement = data.getString("placement");
        InternalRequestInfo info = (InternalRequestInfo) data.getParcelable("request_info");

        adContext.getReporter().trackAdRequest(placement, data.getString("token"),
                data.getInt("place"), data.getInt("result"),
                data.getLong("elapsed_time"), data.getInt("serial_no"),
                data.getString("app_session"), data.getLong("app_req_token"),
                data.getInt("seq_no"), data.getInt("ad_break_type"),
                data.getLong("ad_break_value"), info);
        // Each ad-request message counts as one toward its placement group, after it has been
        // reported.
        this.recordImpression(placement);
    }

    private void handleAppRequest(Bundle data) {

        try {
            adContext.getReporter().trackAppRequest(data.getString("placement"), data.getLong("app_req_token"),
                    data.getString("ad_breaks"), data.getLong("ctd"),
                    data.getInt("code"), (InternalRequestInfo) data.getParcelable("request_info"));

        } catch (Exception e) {
            Logger4.logException(e);
        }
    }

    private void handleNetworkRequest(Bundle data) {

        // Without a "props" string there is nothing to parse, so only an error is logged.
        if (data.containsKey("props")) {

            try {
                JSONObject props = new JSONObject(data.getString("props"));
                adContext.getReporter().trackNetworkRequest(props);

            } catch (Exception e) {
                Logger4.logException(e);
            }

        } else {
            Logger4.logError("Ad network request send tracking error");
        }
    }

    private void handleFlyingRequest(Bundle data) throws IOException {
        adContext.getLifecycle().prefetchAll((InternalRequestInfo[]) data.getParcelableArray("request_info"));
    }

    /**
     * False for click tracking, the video progress and quartile events, and the two error types;
     * all others, including IMPRESSION and CLICK, are reported in handleAdEvent.
     */
    private boolean isReportableEvent(EventType2 type) {
        switch (type) {
            case CLICK_TRACKING:
            case START:
            case FIRST_QUARTILE:
            case MIDPOINT:
            case THIRD_QUARTILE:
            case COMPLETE:
            case SKIP:
            case REWIND:
            case PROGRESS:
            case PAUSE:
            case RESUME:
            case AD_ERROR:
            case VAST_ERROR:
                return false;
            default:
                return true;
        }
    }

    private void handleAdEvent(Bundle data) {

        boolean tracking = true;
        JSONObject props = null;

        EventType2 evType = EventType2.values()[data.getInt("ad_event_type")];

        String campaignId = data.getString("campaign_id");
        TriggerResponse response = data.getParcelable("response");
        String placement = data.getString("placement");
        String macroConf = data.getString("tracking_source");

        // Tracking stays on when the key is absent; any value other than 1 turns it off.
        if (data.containsKey("can_tracking")) {
            int param = data.getInt("can_tracking");
            tracking = (param == 1) ? true : false;
        }

        if (tracking && isReportableEvent(evType)) {

            // Primary and secondary reporting have separate try blocks, so a failure in one does
            // not skip the other.
            try {
                props = TrackingParams.buildEventProps(data);
                adContext.getReporter().trackAdEvent(evType, props);
            } catch (Exception e) {
                Logger4.logException(e);
            }

            try {
                if (!TrackingParams.skipsSecondaryTracking(data)) {
                    // props is overwritten here, so the impression path below reads audience tags
                    // from the secondary props when secondary tracking ran, from the primary props
                    // otherwise, and finds none when tracking was off.
                    props = TrackingParams.buildSecondaryEventProps(data);
                    adContext.getReporter().trackSecondaryAdEvent(evType, props);
                }
            } catch (Exception e) {
                Logger4.logException(e);
            }
        }

        if (evType == EventType2.IMPRESSION) {

            // update profile
            adContext.getProfileChecker().recordImpression(campaignId);

            // pre-load
            PlacementGroup group = adStore.getPlacementGroup(placement);

            // Preloading needs a configured group for the placement that the controller accepts as
            // eligible.
            if (group != null && adContext.isEligible(group)) {
                List<String> targets = null;

                try {
                    if (props != null && props.has(ParamKey.toWireName(ParamKey.AUDIENCE_TAGS))) {

                        JSONArray placementTargets = (JSONArray) props.get(ParamKey.toWireName(ParamKey.AUDIENCE_TAGS));

                        if (placementTargets != null && placementTargets.length() > 0) {
                            targets = new ArrayList<String>();

                            for (int i = 0; i < placementTargets.length(); i++) {
                                targets.add(placementTargets.getString(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger4.logException(e);
                }

                // With no tags found, the environment's package names are the targets.
                if (targets == null || targets.size() == 0) {
                    targets = config.getPackageNames();
                }

                InternalRequestInfo info = null;

                // A supplied request_info object is reused and has its preload count changed;
                // otherwise a new one is built from the placement and targets.
                if (data.containsKey("request_info")) {

                    info = (InternalRequestInfo) data.getParcelable("request_info");
                } else {

                    info = new InternalRequestInfo(placement, targets, null);
                }

                info.setPreloadCount(1);

                InternalRequestInfo[] array = { info };

                Bundle bundle = new Bundle();
                bundle.putInt("type", EventType.PRELOAD.ordinal());
                bundle.putParcelableArray("request_info", array);
                // Marks the preload as raised inside the SDK, not by the host app.
                bundle.putInt("is_internal", 1);

                // The preload goes back through the event bus as a new message instead of being
                // run here.
                adContext.getEventBus().dispatch(bundle);
            }

        } else if (evType == EventType2.CLICK) {

            // update profile
            adContext.getProfileChecker().recordLoad(campaignId);

            if (response != null) {
                String impToken = response.a();

                if (macroConf != null) {
                    Object callback = adContext.getPrimary();

                    if (callback != null) {

                        try {
                            MacroConfig config = MacroConfig.fromJson(macroConf);
                            // The local config holds the parsed MacroConfig, so this.config is
                            // used for storage; the token from response.a() has its macros
                            // replaced to form the URL.
                            String redirectUrl = TrackingManager.replaceMacrosWithConfig(impToken, this.config.getStorage(), config);

                            // The method is found by reflection on the runtime class; if it is
                            // missing or fails, the catch reports it and handling goes on.
                            Method method = callback.getClass().getMethod("shouldOverrideUrlLoading", String.class);
                            boolean ret = (Boolean) method.invoke(callback,
                                    redirectUrl);

                            // A true return ends handleAdEvent here, so the trigger response is
                            // not run for this click.
                            if (ret) return;

                        } catch (Throwable e) {
                            ErrorReporter.report(adContext.getEventBus(), e);
                        }
                    }
                }
            }
        }

        // Reached for every event type, including ones not reported above, unless a click returned
        // early.
        handleTriggerEvent(data);
    }

    /**
     * Reports a video view in two independent steps, like handleAdEvent, then runs the trigger
     * response.
     */
    private void handleVideoView(Bundle data) {

        try {
            adContext.getReporter().trackVideoView(TrackingParams.buildVideoViewProps(data));
        } catch (Exception e) {
            Logger4.logException(e);
        }

        try {
            if (!TrackingParams.skipsSecondaryTracking(data)) {
                adContext.getReporter().trackSecondaryVideoView(TrackingParams.buildSecondaryVideoViewProps(data));
            }
        } catch (Exception e) {
            Logger4.logException(e);
        }

        this.handleTriggerEvent(data);
    }

    /**
     * Does nothing without a TriggerResponse; otherwise it passes a TrackingEnv built from the
     * environment, with the macro config when one is given, to response.a.
     */
    private void handleTriggerEvent(Bundle data) {

        TriggerResponse response = data.getParcelable("response");
        String macroConf = data.getString("tracking_source");

        if (response != null) {

            try {
                TrackingEnv env = new TrackingEnv(config);
                if (macroConf != null) {
                    env.setConfig(MacroConfig.fromJson(macroConf));
                }

                response.a(env);
            } catch (Throwable e) {
                ErrorReporter.report(adContext.getEventBus(), e);
            }
        }
    }

    private void handleAdFetch(Bundle data) {

        if (data.containsKey("props")) {
           try {
                JSONObject props = new JSONObject(data.getString("props"));

                // -1 marks a fetch without a unit; an absent key reads as 0 and takes the regular
                // path.
                if (data.getInt("unit_id") == -1) {
                    adContext.getReporter().trackAdFetchWithoutUnit(props);
                } else {
                    adContext.getReporter().trackAdFetch(props);
                }

            } catch (Exception e) {
                Logger4.logException(e);
            }
        } else {
            Logger4.logError("Tracking ad fetch error");
        }
    }

    /**
     * Returns only the requests counted since the last flush, because a flush replaces the map;
     * for example, 3 requests followed by a flush give 0.
     */
    public int getImpressionCount(String groupName) {

        synchronized (this) {

            if (!eventCounts.containsKey(groupName)) {
                return 0;
            } else {
                return eventCounts.get(groupName);
            }
        }
    }

    public Object getLock() {
        return lock;
    }

    public ConcurrentHashMap<String, Boolean> getActiveRequests() {
        return activeRequests;
    }
}
