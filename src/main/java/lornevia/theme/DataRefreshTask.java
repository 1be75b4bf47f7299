/*
 * Runnable that builds a snapshot on the thread running it, then posts a RefreshNotifier to the
 * loader's handler, which delivers the snapshot on the main looper.
 */
package lornevia.theme;

class DataRefreshTask implements Runnable {
    final SceneDataLoader owner;
    private boolean forceRefresh = false;

    public DataRefreshTask(SceneDataLoader context, boolean refresh) {
        owner = context;
        forceRefresh = refresh;
    }

    public void run() {
        final SceneSnapshot data = this.owner.buildSnapshot();
        this.owner.handler.post(new RefreshNotifier(DataRefreshTask.this, data));
    }
}
