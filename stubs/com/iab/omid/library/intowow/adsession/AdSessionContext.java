/*
 * Stand-in of the IAB Open Measurement SDK (partner build com.iab.omid.library.intowow) for this
 * project: only the members the project calls. It measures nothing; an ad session keeps the
 * calls made on it so that a run can be checked. Not the SDK's own code.
 */
package com.iab.omid.library.intowow.adsession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A native session's partner, reference data and verification scripts. */
public final class AdSessionContext {
    public final Partner partner;
    public final String customReferenceData;
    public final List<VerificationScriptResource> verificationScriptResources;
    public final String contentUrl;

    private AdSessionContext(Partner partner, String customReferenceData, List<VerificationScriptResource> resources, String contentUrl) {
        this.partner = partner;
        this.customReferenceData = customReferenceData;
        this.verificationScriptResources = Collections.unmodifiableList(new ArrayList<VerificationScriptResource>(resources));
        this.contentUrl = contentUrl;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String customReferenceData, List<VerificationScriptResource> resources, String contentUrl) {
        if (partner == null || resources == null) {
            throw new IllegalArgumentException("Partner and verification resources are required");
        }
        return new AdSessionContext(partner, customReferenceData, resources, contentUrl);
    }
}
