/*
 * Holds the HTTP status code and body that ConfigHttpClient.request returns to ConfigPuller.pull.
 */
package lornevia.theme;

public class PullResponse {
    /** http status code*/
    public int statusCode;
    /** response body*/
    public String body;
    public PullResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

}
