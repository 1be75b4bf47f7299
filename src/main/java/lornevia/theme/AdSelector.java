/*
 * Contract for scoring candidates, formatting templates, requesting ads for a placement with a
 * callback and JSON parameters, and running per-key checks on blocking, age, eligibility, counts
 * and last-shown times. It also lists the current ads and placement sources, reports errors and
 * refreshes.
 */
package lornevia.theme;

import com.torrobex.sdk.InternalRequestInfo;

import java.util.List;

import org.json.JSONObject;

public interface AdSelector {
    double scoreCandidate(double base, PlacementSettings settings, double weight);

    String formatTemplate(String template, int value);

    List<AdData2> getAds();

    void reportError(int code, String message);

    void requestAd(PlacementSettings settings, AdCallback2 callback, JSONObject params, InternalRequestInfo request);

    boolean isEnabledFor(int value);

    boolean isBlocked(String key);

    boolean isOlderThan(String key, long time);

    boolean isEligible(String key, AdData2 ad);

    int getCount(String key);

    long getLastShown(String key);

    List<PlacementSettings> getSources();

    void refresh();

    /** Records the post-processed profile of the campaign with the key. */
    void setProfile(String key, String profile);
}
