/*
 * Stand-in of the IAB Open Measurement SDK (partner build com.iab.omid.library.intowow) for this
 * project: only the members the project calls. It measures nothing; an ad session keeps the
 * calls made on it so that a run can be checked. Not the SDK's own code.
 */
package com.iab.omid.library.intowow.adsession;

import java.net.URL;

/** One verification script: vendor key, script url and its parameters. */
public final class VerificationScriptResource {
    public final String vendorKey;
    public final URL resourceUrl;
    public final String parameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String parameters) {
        if (resourceUrl == null) {
            throw new IllegalArgumentException("Resource url is null");
        }
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL url, String parameters) {
        if (vendorKey == null || vendorKey.isEmpty() || parameters == null || parameters.isEmpty()) {
            throw new IllegalArgumentException("Vendor key and parameters are required");
        }
        return new VerificationScriptResource(vendorKey, url, parameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(String vendorKey, URL url) {
        if (vendorKey == null || vendorKey.isEmpty()) {
            throw new IllegalArgumentException("Vendor key is required");
        }
        return new VerificationScriptResource(vendorKey, url, null);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL url) {
        return new VerificationScriptResource(null, url, null);
    }
}
