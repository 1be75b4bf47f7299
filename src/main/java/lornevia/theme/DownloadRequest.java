/*
 * Mutable description of one download. DownloadStarter copies its uri, extras and
 * allowedNetworkTypes onto a stored task.
 */
package lornevia.theme;

import java.util.LinkedList;
import java.util.List;

public final class DownloadRequest {
    public String id;    //通知id
    public String uri;     //资源地址
    public String allowedNetworkTypes;
    public String extras;
    public List<HeaderPair> headers = new LinkedList<HeaderPair>();

    @Override
    public String toString() {
        // Headers are not included in the text.
        StringBuilder sb = new StringBuilder();
        sb.append("notify id: ").append(id);
        sb.append(", uri: ").append(uri);
        sb.append(", allowedNetworkTypes: ").append(allowedNetworkTypes);
        sb.append(", extras: ").append(extras);
        return sb.toString();
    }
}
