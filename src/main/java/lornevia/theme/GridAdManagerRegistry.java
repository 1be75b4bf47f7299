/*
 * Keeps one GridAdRequestManager per sid behind a process-wide singleton, so every caller asking
 * for the same sid shares its ad list, request flags and failure count.
 */
package lornevia.theme;

import android.util.SparseArray;

public class GridAdManagerRegistry {
    private SparseArray<GridAdRequestManager> requestManagers;

    // 单例模式
    private GridAdManagerRegistry() {
        requestManagers = new SparseArray<>();
    }

    private static GridAdManagerRegistry instance;

    public static GridAdManagerRegistry getInstance() {
        synchronized (GridAdManagerRegistry.class) {
            if (instance == null) {
                instance = new GridAdManagerRegistry();
            }
        }
        return instance;
    }

    /**
     * The first call for a sid builds and stores the manager, and later calls return that same
     * instance; sid 0 is stored too, though that manager refuses to request.
     */
    public GridAdRequestManager getManager(int sid) {
        GridAdRequestManager manager = requestManagers.get(sid);
        if (manager == null) {
            manager = new GridAdRequestManager(sid);
            requestManagers.put(sid, manager);
        }
        return manager;
    }
}
