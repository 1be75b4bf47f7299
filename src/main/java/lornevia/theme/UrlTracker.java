/*
 * Requests each tracker URL over HTTP and retries the failures. run makes up to retries passes
 * over the list, removing every URL whose request succeeded, and stops early once none remain. The
 * list is edited in place and locked for each pass, so code sharing that list sees only the URLs
 * still failing. trackUrl counts any exception or a status of 400 or more as failure and logs it.
 */
package lornevia.theme;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class UrlTracker implements Runnable {

    /**
     * Number of tracking attempts
     */
    int retries = 1;
    List<String> urls;

    /**
     * Creates a new UrlTracker
     * @param trackerUrls the List of urls to be tracked
     * @param retryCount the number of tracking attempts
     */
    public UrlTracker(List<String> trackerUrls, int retryCount) {
        urls = trackerUrls;
        retries = retryCount;
    }

    /**
     * Creates new UrlTracker with default retries count
     *
     * @param trackerUrls the List of urls to be tracked
     */
    public UrlTracker(List<String> trackerUrls) {
        this(trackerUrls, AdConfig2.getIntOrDefault("general", AdConfigKey.trackerReqRetries));
    }

    /**
     * Tracks every url, retrying the ones that failed
     */
    @Override
    public void run() {
        if (urls != null) {
            // With retries at 0 or below no request is made; with retries 3 and one URL failing
            // every time, that URL is requested three times.
            for (int i = 0;i < retries;i++) {
                synchronized (urls) {
                    for (Iterator<String> it = urls.iterator();it.hasNext();) {
                        String url = it.next();
                        if (trackUrl(url)) {
                            // Removal goes through the iterator so the list can shrink while it is
                            // being walked.
                            it.remove();
                            EventLogger.logEvent(true,LogLevel.DEBUG,"Funnel|UrlTracker track "  ,null,"url",url);
                        }
                    }
                    if (urls.isEmpty()) {
                        break;
                    }
                }
            }
        }
        // Dropped after the run so this object holds no reference to the list; a second run does
        // nothing.
        urls = null;
    }

    boolean trackUrl(String url) {
        boolean success = true;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Without a configured value the connection keeps its default connect and read
                // timeouts.
                Integer timeout = AdConfig2.getInt("general", AdConfigKey.trackerReqTimeout);
                if (timeout != null) {
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                }

                connection.connect();

                int responseCode = connection.getResponseCode();
                // Any status of 400 or more counts as failure; lower codes, redirects included,
                // count as success.
                if (responseCode >= 400) {
                    success = false;
                    logError(new Exception("Server Response : " + responseCode),url);
                }
            } catch (Exception e) {
                success = false;
                logError(e,url);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            success = false;
            logError(e,url);
        }
        return success;
    }


    void logError(Exception e, String url) {
        EventLogger.logEvent(true,LogLevel.ERROR,"TrackerThread | Couldn't track url"  ,e,"url", url);
    }
}
