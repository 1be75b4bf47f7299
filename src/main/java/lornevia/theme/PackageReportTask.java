/*
 * Runnable that copies its pending package list under that list's lock, kills each package's
 * background processes through SceneDataLoader.reportPackages, posts a ListenerNotifyTask to the
 * loader's handler, and then empties the pending list.
 */
package lornevia.theme;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class PackageReportTask implements Runnable {
    final SceneDataLoader owner;
    private List<ScenePackage> pendingPackages;
    PackageReportTask(SceneDataLoader context) {
        owner = context;
        pendingPackages = new ArrayList<ScenePackage>(1);
    }

    /**
     * Copying under the lock means the slow kill loop and its sleep run without holding the lock.
     */
    private List<ScenePackage> copyPending() {
        final List<ScenePackage> pending = new ArrayList<ScenePackage>();
        synchronized (pendingPackages) {
            pending.addAll(pendingPackages);
        }
        return pending;
    }

    public void run() {
        Context con = SceneryContext.getContext();
        final List<ScenePackage> local_packages = copyPending();
        SceneDataLoader.reportPackages(con, local_packages);
        owner.handler.post(new ListenerNotifyTask(PackageReportTask.this));

        synchronized (pendingPackages) {
            pendingPackages.clear();
        }
    }
}
