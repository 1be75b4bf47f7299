/*
 * Wraps a tracking failure: keeps the cause and its message, the error helper, and the tracker
 * URLs as rewritten by VastErrorCode.replaceErrorCode with that helper.
 */
package lornevia.theme;

import java.util.List;

public class TrackerException extends Exception
{
    final Exception cause;
    final List<String> urls;
    final VastErrorCode helper;

    public TrackerException(Exception ex,List<String> urls,VastErrorCode helper)
    {
        super(ex.getMessage());
        this.cause = ex;
        this.urls = VastErrorCode.replaceErrorCode(urls,helper);
        this.helper = helper;
    }
}
