/*
 * Posted by PackageReportTask, so that the loader notifies its listeners on the handler's main
 * looper.
 */
package lornevia.theme;

class ListenerNotifyTask implements Runnable {
    final PackageReportTask task;
    ListenerNotifyTask(PackageReportTask task) {
        this.task = task;
    }

    public void run() {
        task.owner.notifyListeners();
    }
}
