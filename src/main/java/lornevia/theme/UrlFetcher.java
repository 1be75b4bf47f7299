package lornevia.theme;

import java.io.IOException;

/**
 * Lets VastParser follow wrapper redirects through any fetch implementation.
 */
public interface UrlFetcher {

    /**
     * Makes an HTTP GET for the given URL and returns the contents
     * as a string.
     * @param url URL to fetch
     * @return response body
     */
    String fetch(String url) throws IOException;
}
