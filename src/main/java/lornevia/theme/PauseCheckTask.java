/*
 * Delayed check from AppForegroundTracker: if no activity resumed since the last pause, it reports
 * the session length and clears the start time.
 */
package lornevia.theme;

class PauseCheckTask implements Runnable {

    final AppForegroundTracker owner;

    PauseCheckTask(AppForegroundTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.resumeCount == 0) {
            if (owner.stateListener != null) {
                owner.stateListener.onSessionEnd((int)(System.currentTimeMillis() - owner.backgroundSince));
            }
            owner.backgroundSince = 0;
        }
    }
}
