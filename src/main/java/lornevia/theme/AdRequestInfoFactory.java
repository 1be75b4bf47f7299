/*
 * Converts an AdRequestData into the flat zzdy request-info record, normalizing optional values,
 * adding caller information taken from the current stack, and stamping a fixed version. A shared
 * INSTANCE is exposed, and buildRequestWrapper pairs the built record with an ad unit id.
 */
package lornevia.theme;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.internal.zzdy;
import com.google.android.gms.internal.zzfj;
import com.google.android.gms.internal.zznx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

@KeepAnnotation
public class AdRequestInfoFactory {
    public static final AdRequestInfoFactory INSTANCE = new AdRequestInfoFactory();

    /**
     * Protected rather than private, so subclasses can still extend the factory even though
     * callers normally use INSTANCE.
     */
    protected AdRequestInfoFactory() {
    }

    public static AdRequestInfoFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Reads everything from requestData at call time; nothing is cached between calls.
     */
    public zzdy buildRequestInfo(Context context, AdRequestData requestData) {
        Date birthday = requestData.getBirthday();
        long birthdayTime;
        if (birthday != null) {
            birthdayTime = birthday.getTime();
        } else {
            // A missing birthday becomes -1 instead of 0, since 0 is a valid epoch time; a set
            // birthday yields its millisecond time.
            birthdayTime = -1L;
        }
        String contentUrl = requestData.getContentUrl();
        int gender = requestData.getGender();
        Set keywordSet = requestData.getKeywords();
        // An empty keyword set becomes null rather than an empty list; otherwise the set is copied
        // into an unmodifiable list in its iteration order, so later changes to requestData do not
        // leak in.
        List keywords = !keywordSet.isEmpty() ? Collections.unmodifiableList(new ArrayList<>(keywordSet)) : null;
        boolean isTestDevice = requestData.isTestDevice(context);
        int childDirectedTag = requestData.getTagForChildDirectedTreatment();
        Location location = requestData.getLocation();
        Bundle networkExtras = requestData.getNetworkExtrasBundle(AdMobAdapter.class);
        boolean manualImpressions = requestData.getManualImpressionsEnabled();
        String publisherId = requestData.getPublisherProvidedId();
        SearchAdRequest searchAdRequest = requestData.getSearchAdRequest();
        // A search request is converted to its parcelable zzfj form only when present.
        zzfj searchAdRequestInfo = searchAdRequest != null ? new zzfj(searchAdRequest) : null;
        String callerInfo = null;
        Context applicationContext = context.getApplicationContext();
        // Caller info stays null when there is no application context; otherwise the current
        // thread's stack and the app package name go to StackTraceInspector to resolve it.
        if (applicationContext != null) {
            String packageName = applicationContext.getPackageName();
            callerInfo = StackTraceInspector.getInstance().resolveCaller(Thread.currentThread().getStackTrace(), packageName);
        }
        boolean designedForFamilies = requestData.isDesignedForFamilies();
        // The first argument, 7, fills the slot the parser names versionCode. Unlike keywords,
        // neighboring URLs are always copied into an unmodifiable list, even when empty.
        return new zzdy(7, birthdayTime, networkExtras, gender, keywords, isTestDevice, childDirectedTag, manualImpressions, publisherId, searchAdRequestInfo, location, contentUrl, requestData.getCustomTargeting(), requestData.getCategoryExclusions(),
                Collections.unmodifiableList(new ArrayList<>(requestData.getNeighboringContentUrls())), requestData.getRequestAgent(), callerInfo, designedForFamilies);
    }

    /**
     * Builds the request info first, then pairs it with the ad unit id in a zznx.
     */
    public zznx buildRequestWrapper(Context context, AdRequestData requestData, String adUnitId) {
        zzdy requestInfo = buildRequestInfo(context, requestData);
        return new zznx(requestInfo, adUnitId);
    }
}
