/*
 * Starts a download for a request. It reuses the task stored for the same URI, or creates and
 * saves a new one. It then sets the task's policy, extras, network types and status, saves the
 * task again, and runs a DownloadThread on a new thread. One DefaultDownloadPolicy is created
 * lazily and given to every task started here, and the call always returns true.
 */
package lornevia.theme;

import android.content.Context;

public class DownloadStarter {


    private static DownloadPolicy policy;

    public static boolean startDownload(DownloadRequest ndr) {
        if (DebugFlags.DEBUG) {
            Logger2.d("download task: " + ndr.toString());
        }

        DownloadInfo task = DownloadTaskStore.find(ndr.uri);
        Context ctx = AppEnvironment.getInstance().getContext();

        if (task == null) {
            task = new DownloadInfo(ctx);

            task.uri = ndr.uri;
            DownloadTaskStore.save(task);
        }

        task.policy = getPolicy();
        task.extras = ndr.extras;
        task.allowedNetworkTypes = ndr.allowedNetworkTypes;
        task.status = 192;
        DownloadTaskStore.save(task);

        DownloadThread thread = new DownloadThread(ctx, task);
        new Thread(thread).start();

        return true;
    }

    private synchronized static DownloadPolicy getPolicy() {
        if (policy == null) {
            policy = new DefaultDownloadPolicy(AppEnvironment.getInstance().getContext());
        }

        return policy;
    }

}
