package lornevia.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * The download tasks of this process, by uri.
 */
class DownloadTaskStore {
    private static final Map<String, DownloadInfo> tasks = new HashMap<String, DownloadInfo>();

    static synchronized DownloadInfo find(String uri) {
        return tasks.get(uri);
    }

    static synchronized void save(DownloadInfo info) {
        tasks.put(info.uri, info);
    }
}
