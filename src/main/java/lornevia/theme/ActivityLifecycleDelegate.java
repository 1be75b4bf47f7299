/*
 * Forwards an Activity's lifecycle callbacks to an ActivityDelegate chosen in onCreate from the
 * launch intent's extras and possibly replaced in onNewIntent. onResume calls the delegate's
 * onStart once per resume cycle, using the started flag that onPause clears, and then sets the
 * delegate as AdManager's primary; onDestroy drops the delegate and clears that primary. Most
 * failures go to handleError, which logs them and disposes the current delegate.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class ActivityLifecycleDelegate {
    /**
     * True from the first onResume until the next onPause, so the delegate's onStart runs at the
     * start of each resume cycle rather than on every onResume call.
     */
    private boolean started = false;
    /**
     * Null before onCreate, when a delegate constructor throws, and after onDestroy, so every
     * forwarding method checks it first.
     */
    private ActivityDelegate delegate = null;
    private Activity activity = null;

    public ActivityLifecycleDelegate(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle bundle) {
        try {
            Bundle extras = activity.getIntent().getExtras();
            // An extras launch builds an ExtrasActivityDelegate fed with the intent extras;
            // otherwise DefaultActivityDelegate receives the bundle passed to this method.
            if (ExtrasHelper.isExtrasLaunch(extras)) {
                this.delegate = new ExtrasActivityDelegate(activity);
                this.delegate.onCreate(extras);
            }
            else {
                this.delegate = new DefaultActivityDelegate(activity);
                this.delegate.onCreate(bundle);
            }
        }
        catch (Exception e) {
            // If a constructor throws, the field stays null and handleError does nothing; if the
            // delegate's onCreate throws, the new delegate is disposed.
            Logger4.logError(e);
            handleError(e);
        }
    }

    public void onResume() {
        try {
            if ((this.started == false)) {
                if (this.delegate != null) {
                    this.delegate.onStart();
                }
                // Set even when no delegate exists, so no onStart is sent later in the same cycle.
                this.started = true;
            }
            if (this.delegate != null) {
                this.delegate.onResume();
            }
            // Runs on every resume, so with a null delegate AdManager's primary is set to null.
            AdManager.getInstance(activity).setPrimary(this.delegate);
        }
        catch (Exception e) {
            Logger4.logError(e);
            handleError(e);
        }
    }

    public void onPause() {
        try {
            if (this.delegate != null) {
                this.delegate.onPause();
            }
            // Cleared so the next onResume sends onStart to the delegate again.
            started = false;
        }
        catch (Exception e) {
            // Not logged here; handleError logs only when a delegate exists.
            handleError(e);
        }
    }

    public void onStop() {
        try {
            if (this.delegate != null) {
                this.delegate.onStop();
            }
        }
        catch (Exception e) {
            handleError(e);
        }
    }

    public void onDestroy() {
        try {
            if (this.delegate != null) {
                // Nested try so a throwing delegate onDestroy still lets the field be cleared and
                // the AdManager primary be reset.
                try {
                    this.delegate.onDestroy();
                }
                catch (Exception e) {
                    handleError(e);
                }
                this.delegate = null;
            }

            AdManager.getInstance(activity).setPrimary(null);
        }
        catch (Exception e) {
            Logger4.logError(e);
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        try {
            if (this.delegate != null) {
                this.delegate.onSaveInstanceState(bundle);
            }
        }
        catch (Exception e) {
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        try {
            if (this.delegate != null) {
                this.delegate.onConfigurationChanged(configuration);
            }
        }
        catch (Exception e) {
        }
    }

    public void onLowMemory() {
        try {
            if (this.delegate != null) {
                this.delegate.onLowMemory();
            }
        }
        catch (Exception e) {
        }
    }

    public void onNewIntent(Intent intent) {
        try {
            // An extras intent switches to a new ExtrasActivityDelegate only if the current one is
            // not already of that type. Any other intent replaces the current delegate with a
            // DefaultActivityDelegate created with a null bundle, but only when AdManager reports
            // audience targeting; otherwise the current delegate stays.
            boolean newInIconsView = ExtrasHelper.isExtrasLaunch(intent.getExtras());
            boolean currentInLoader = this.delegate instanceof ExtrasActivityDelegate;
            if (newInIconsView) {
                if (!currentInLoader) {
                    this.delegate = new ExtrasActivityDelegate(activity);
                    this.delegate.onCreate(intent.getExtras());
                }
            }
            else if (AdManager.getInstance(activity.getApplicationContext()).isAudienceTargeted()) {
                this.delegate = new DefaultActivityDelegate(activity);
                this.delegate.onCreate(null);
            }
        }
        catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Errors thrown by dispose are swallowed. The field keeps its value, so later callbacks are
     * still forwarded to the disposed delegate.
     */
    private void handleError(Throwable ex) {
        if (this.delegate != null) {
            try {
                Logger4.logError(ex);
                this.delegate.dispose();
            }
            catch (Exception e) {
            }
        }
    }
}
