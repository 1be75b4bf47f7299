package com.google.android.gms.ads;

/**
 * Stand-in of Google Mobile Ads' AdRequest for this project: a request, optionally with a content
 * url. Not the real SDK.
 */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    final String contentUrl;

    AdRequest(Builder builder) {
        contentUrl = builder.contentUrl;
    }

    public static final class Builder {
        String contentUrl;

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
