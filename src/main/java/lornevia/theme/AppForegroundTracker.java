/*
 * Turns per-activity resume and pause calls into session events for an AppStateListener by
 * counting resumed activities. The first resume fires onSessionResume, and also onSessionStart
 * when no session is running. The last pause fires onSessionPause and posts PauseCheckTask 2000 ms
 * later, which ends the session only if the count is still zero. backgroundSince holds the session
 * start time, and zero means no session.
 */
package lornevia.theme;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppForegroundTracker  {

    private Handler handler = null;
    int resumeCount = 0;
    long backgroundSince = 0;

    AppStateListener stateListener = null;

    private AtomicBoolean resumed = new AtomicBoolean();

    public AppForegroundTracker(Handler handler, AppStateListener stateListener) {
        this.handler = handler;
        this.stateListener = stateListener;
    }

    public void onActivityResume() {
        // The post-increment compares the old count, so only a 0-to-1 step qualifies; the flag
        // rejects a second first-resume with no pause in between.
        if (resumeCount++ == 0 && resumed.compareAndSet(false, true)) {
            if (stateListener != null) {
                stateListener.onSessionResume();
            }

            // A resume within 2000 ms of the last pause keeps the running session, and the pending
            // check then sees a count of 1 and does nothing.
            if (backgroundSince == 0L) {
                if (stateListener != null) {
                    stateListener.onSessionStart();
                }
                handler.removeCallbacks(pauseCheck);
                backgroundSince = System.currentTimeMillis();
            }

            Logger4.log(
                    "APP_STATE",
                    "onActivityResume - count: %s",
                    new Object[]{ String.valueOf(resumeCount) });
        } else {
            Logger4.log(
                    "APP_STATE",
                    "[Wrong] onActivityResume has been called before - count: %s",
                    new Object[]{String.valueOf(resumeCount)});
        }
    }

    public void onActivityPause() {
        if (--resumeCount == 0 && resumed.compareAndSet(true, false)) {
            if (stateListener != null) {
                stateListener.onSessionPause();
            }
            // the session ends only if no activity resumes within the delay
            handler.removeCallbacks(pauseCheck);
            handler.postDelayed(pauseCheck, 2000);


            Logger4.log(
                    "APP_STATE",
                    "onActivityPause - count: %s",
                    new Object[]{ String.valueOf(resumeCount) });
        } else {
            Logger4.log(
                    "APP_STATE",
                    "[Wrong] onActivityPause has been called before - count: %s",
                    new Object[]{ String.valueOf(resumeCount) });
        }

        // Extra pauses would drive the count negative, for example from 0 to -1, and the next
        // resume would then miss the 0 check.
        if (resumeCount < 0) {
            resumeCount = 0;
        }
    }

    private Runnable pauseCheck = new PauseCheckTask(this);
}
