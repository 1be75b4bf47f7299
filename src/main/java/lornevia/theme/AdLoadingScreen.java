/*
 * Shows a black full-screen portrait activity with a progress dialog while ads load, and polls the
 * ad state on uiHandler. onCreate posts ShowDialogTask and PollStatusTask. PollStatusTask reads
 * loading, activity and uiHandler, reposts pollTask, and ends through dismissProgress or
 * finishLoading. A back press ends loading and finishes the activity. If the activity is destroyed
 * while loading is still true, the process is killed.
 */
package lornevia.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class AdLoadingScreen implements AdDisplay {
    Handler uiHandler = null;
    ProgressDialog progressDialog = null;
    Activity activity = null;
    boolean loading = false;

    public AdLoadingScreen(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which runs last in this method.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        uiHandler = new MainHandler();
        // Set before the poll task is posted, since PollStatusTask does nothing unless loading is
        // true.
        loading = true;
        showProgressDialog();
        startPolling();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        RelativeLayout mainLayout = new RelativeLayout(activity);
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setLayoutParams(lp);

        activity.setContentView(mainLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onBackPressed() {
        // finishLoading clears loading, so a later onDestroy does not kill the process.
        if (loading) {
            finishLoading();
        }
        activity.finish();
    }

    @Override
    public void onDestroy() {
        activity = null;
        if (loading) {
            Process.killProcess(Process.myPid());
        }
    }

    private void showProgressDialog() {
        // Removing before posting leaves at most one pending copy of the task on the handler.
        uiHandler.removeCallbacks(showDialogTask);
        uiHandler.post(showDialogTask);
    }

    private Runnable showDialogTask = new ShowDialogTask(this);

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    final void finishLoading() {
        // Cleared first so that a poll run already queued on the handler does nothing.
        loading = false;
        dismissProgress();
        AdManager.getInstance(activity).cleanupAds();
    }

    private void startPolling() {
        uiHandler.removeCallbacks(pollTask);
        uiHandler.post(pollTask);
    }

    Runnable pollTask = new PollStatusTask(this);
}
