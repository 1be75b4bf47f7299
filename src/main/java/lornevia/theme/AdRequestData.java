package lornevia.theme;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.ads.search.SearchAdRequest;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The targeting of one ad request, as AdRequestInfoFactory reads it.
 */
public class AdRequestData {
    Date birthday;
    String contentUrl;
    int gender = -1;
    final Set<String> keywords = new HashSet<String>();
    final Set<String> testDevices = new HashSet<String>();
    int tagForChildDirectedTreatment = -1;
    Location location;
    final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();
    boolean manualImpressionsEnabled;
    String publisherProvidedId;
    SearchAdRequest searchAdRequest;
    boolean designedForFamilies;
    final Bundle customTargeting = new Bundle();
    final Bundle categoryExclusions = new Bundle();
    final Set<String> neighboringContentUrls = new HashSet<String>();
    String requestAgent;

    public Date getBirthday() {
        return birthday;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getGender() {
        return gender;
    }

    public Set<String> getKeywords() {
        return Collections.unmodifiableSet(keywords);
    }

    /**
     * Whether this device's id is among the test devices.
     */
    public boolean isTestDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null && testDevices.contains(HashUtils.md5(id).toUpperCase());
    }

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public Location getLocation() {
        return location;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapter) {
        return networkExtras.get(adapter);
    }

    public boolean getManualImpressionsEnabled() {
        return manualImpressionsEnabled;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public SearchAdRequest getSearchAdRequest() {
        return searchAdRequest;
    }

    public boolean isDesignedForFamilies() {
        return designedForFamilies;
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public Bundle getCategoryExclusions() {
        return categoryExclusions;
    }

    public Set<String> getNeighboringContentUrls() {
        return Collections.unmodifiableSet(neighboringContentUrls);
    }

    public String getRequestAgent() {
        return requestAgent;
    }
}
