package lornevia.theme;

/**
 * The install referrer as the store handed it over.
 */
public class ReferrerSource {
    private final String referrerUrl;

    public ReferrerSource(String referrerUrl) {
        this.referrerUrl = referrerUrl;
    }

    public String getReferrerUrl() {
        return referrerUrl;
    }
}
