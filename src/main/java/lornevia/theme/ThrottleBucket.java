/*
 * Per-placement throttle state keyed first by trigger key and then by trigger type, holding the
 * time of the last recorded attempt. tryTrigger skips a request whose pair was recorded within the
 * owning ActionThrottle's interval. Otherwise it asks the campaign's trigger router for a response
 * and dispatches the built tracking bundle through the throttle's metrics.
 */
package lornevia.theme;

import android.os.Bundle;

import com.elderix.sdk.model.actions.TriggerResponse;

import java.util.HashMap;
import java.util.Map;

class ThrottleBucket {
    final ActionThrottle throttle;
    private Map<String, Map<EventType2, Long>> lastTriggered;

    /**
     * The campaign argument is accepted but not stored.
     */
    public ThrottleBucket(ActionThrottle throttle, AdData2 campaign) {
        this.throttle = throttle;
        this.lastTriggered = new HashMap<String, Map<EventType2, Long>>();
    }

    public void tryTrigger(TriggerRequest request) {
        boolean success = false;
        long now;
        if (this.lastTriggered.get(request.triggerKey) == null) {
            this.lastTriggered.put(request.triggerKey, new HashMap<EventType2, Long>());
        }
        Map<EventType2, Long> times = this.lastTriggered.get(request.triggerKey);
        now = System.currentTimeMillis();
        // A pair never recorded always passes. With the 15000 ms default, an attempt recorded at
        // time 1000 blocks later attempts until 16000.
        if (!times.containsKey(request.triggerType) || now - times.get(request.triggerType) >= this.throttle.intervalMillis) {
            // With no campaign, success stays false, so the attempt is still recorded.
            if (request.campaign != null) {
                TriggerResponse response = request.campaign.getTriggerRouter().getResponse(request.triggerKey, request.triggerType);
                if (response != null) {
                    Bundle bundle = TrackingParams.build(request, response);
                    this.throttle.metrics.dispatch(bundle);
                    success = response.d();
                } else {
                    if (AppSettings.debugMode) {
                        Logger4.debug("no " + request.triggerType.toString());
                    }
                    success = false;
                }
            }
            // only a failed or missing trigger is throttled
            if (!success) {
                times.put(request.triggerType, now);
            }
        }
    }

}
