/*
 * Requests ads for a run of consecutive holders in one call. The AdSelector scores each holder's
 * native ad settings, and the product of (1 - score) is tracked across holders. Requests go on
 * while that product stays above 1 - targetFr and the next polled holder has no ad data. A unit
 * whose key is blocked is reported to the dispatcher instead of being requested, but it still
 * counts toward the product. Each call uses one unit of queue depth and returns the first polled
 * holder that was not processed.
 */
package lornevia.theme;

import com.torrobex.sdk.InternalRequestInfo;

import java.util.PriorityQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterfallResolver extends ResolverBase {
    public WaterfallResolver(boolean debug) {
        super(debug);
    }

    AdHolder resolveUnits(
            final InternalRequestInfo requestInfo,
            final long batchId,
            QueueEntry queueInfo,
            AdHolder candidateHolder,
            SdkEnvironment sdkContext,
            AdSelector adSelector,
            double globalFr,
            double targetFr,
            PriorityQueue<AdHolder> requestQueue,
            AdEventListener4 dispatcher) {

        AdHolder nextHolder = null;
        double FFR;

        // With targetFr 0.9 the goal is 0.1. A score of 0.5 per unit shrinks the product to 0.5,
        // 0.25, 0.125 and then 0.0625, so four units are requested before the loop stops.
        final double goal = 1 - targetFr;
        double cumulativePFR = 1;
        // Read once per call and passed unchanged to every scoreCandidate call.
        double frOffset = sdkContext.getLatitude();
        final String name = queueInfo.getName();

        do {
            final PlacementSettings unitHolder = candidateHolder.getNativeAd();

            FFR = adSelector.scoreCandidate(globalFr, unitHolder, frOffset);
            cumulativePFR *= (1 - FFR);

            final String key = adSelector.formatTemplate(name, unitHolder.getWidth());
            // The key is built from the queue name and the unit's width. While the selector
            // reports that key blocked, no new request is sent for it.
            boolean hasOngoingResolver = adSelector.isBlocked(key);

            if (!hasOngoingResolver) {
                // A JSONException is only logged, and the request still goes out with whatever
                // fields were added before the error.
                final JSONObject logPairs = new JSONObject();
                try {
                    if (queueInfo.getIdentifier() != null) {
                        logPairs.put("placement", queueInfo.getIdentifier());
                    }
                    logPairs.put("placement_group", queueInfo.getTitle());
                    logPairs.put("batch_id", batchId);

                    if (requestInfo != null) {
                        logPairs.put("local_extra", requestInfo.getLocalExtra());
                        logPairs.put("request_info", requestInfo.toJson());
                    }
                } catch (JSONException e) {
                    Logger4.error(e);
                }

                if (debug) {
                    Logger4.debug("    [" + name + "][" + unitHolder.getWidth() + "]"
                            + " unit start to resolve, " + "provider[" + unitHolder.getHeight() + "]");
                }
                // This callback only logs success or release in debug mode, and getSettings hands
                // back the unit's settings.
                adSelector.requestAd(candidateHolder.getNativeAd(), new AdCallback2() {
                    @Override
                    public void onEvent(AdData2 adData) {

                        if (debug) {
                            Logger4.debug("    [" + name + "][" + unitHolder.getWidth() + "]"
                                    + " unit resolve success , " + "provider[" + unitHolder.getHeight() + "]");
                        }
                    }
                    
                    @Override
                    public void onRelease() {
                        if (debug) {
                            Logger4.debug("    [" + name + "][" + unitHolder.getWidth() + "]"
                                    + " unit resolve fail , " + "provider[" + unitHolder.getHeight() + "]");
                        }
                    }

                    @Override
                    public PlacementSettings getSettings() {
                        return unitHolder;
                    }
                }, logPairs, requestInfo);

                if (dispatcher != null) {
                    dispatcher.onHolderConsumed(candidateHolder);
                }
            } else {
                if (dispatcher != null) {
                    dispatcher.onRequestFailedWithReason(candidateHolder, "has Ongoing Resolver");
                }
            }

            // The next holder is polled before the check, so when the loop stops it has already
            // left the queue. It is returned rather than lost.
            candidateHolder = requestQueue.poll();

            // The run also ends at an empty queue or at a holder that already has ad data.
            boolean shouldKeepResolve = (goal < cumulativePFR &&
                    candidateHolder != null &&
                    candidateHolder.getAdData() == null);

            if (debug) {
                Logger4.debug("    [" + name + "][" + unitHolder.getWidth() + "]"
                        + " unitFR[" + FFR + "]");
                Logger4.debug("    [" + name + "][" + unitHolder.getWidth() + "]"
                        + " cumuFFR[" + cumulativePFR + "]");
                Logger4.debug("    [" + name + "][" + unitHolder.getWidth() + "]"
                        + " goal[" + goal + "]");
                Logger4.debug("    [" + name + "][" + unitHolder.getWidth() + "]"
                        + " targetFR[" + targetFr + "]");
                Logger4.debug("    [" + name + "][" + unitHolder.getWidth() + "]"
                        + " frOffset[" + frOffset + "]"
                        + " req[" + unitHolder.getPriority() + "]"
                        + ", resp[" + unitHolder.getOrder() + "]");
                Logger4.debug("    [" + name + "][" + unitHolder.getWidth() + "]"
                        + " unitGlobalFR[" + unitHolder.getRatio() + "]"
                        + ", globalFR[" + globalFr + "]");
                Logger4.debug("    [" + name + "] shouldKeepResolve[" + shouldKeepResolve + "]");
                Logger4.debug("    =====================================");
            }

            if (!shouldKeepResolve) {
                break;
            }
        } while (true);

        // Depth drops by exactly one per call, however many units were requested.
        queueInfo.decrementDepth();
        nextHolder = candidateHolder;
        if (debug) {
            Logger4.debug("    [" + name + "]"
                    + " consumed depth, hasRemainDepth[" + queueInfo.hasDepth() + "]"
                    + ", hasAdHolder[" + (nextHolder != null) + "]");
        }

        return nextHolder;
    }
}
