package lornevia.theme;

/**
 * Outcome of an AdLoadTask.
 */
interface AdLoadTaskListener {
    void onAdLoaded(AdRequest2 adRequest, AdResponse2 response);

    void onAdLoadFailed(AdRequest2 adRequest, AdErrorType adError, Exception ex);
}
