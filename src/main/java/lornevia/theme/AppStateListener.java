/*
 * Session callbacks from AppForegroundTracker; onSessionEnd gets the session length in
 * milliseconds.
 */
package lornevia.theme;

public interface AppStateListener {
    void onSessionStart();
    void onSessionEnd(int engagedTime);
    void onSessionResume();
    void onSessionPause();
}
