package lornevia.theme;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * What runs a full-screen SDK activity (InterstitialAdActivity): its lifecycle is handed on here.
 * The one showing is the SDK's primary object, so close() lets the app close it.
 */
public interface AdDisplay {
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onRestart();

    void onResume();

    void onPause();

    void onConfigurationChanged(Configuration newConfig);

    void onBackPressed();

    void onDestroy();

    /** Closes what is shown; a display that cannot be closed by the app ignores it. */
    default void close() {
    }
}
