/*
 * Builds the loading screen's progress dialog on the first run and shows it only when hidden, so
 * reposting never stacks dialogs.
 */
package lornevia.theme;

import android.app.ProgressDialog;

class ShowDialogTask implements Runnable {

    final AdLoadingScreen owner;

    ShowDialogTask(AdLoadingScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.progressDialog == null) {
            owner.progressDialog = new ProgressDialog(owner.activity);
            owner.progressDialog.setMessage("Processing");
        }
        if (!owner.progressDialog.isShowing()) {
            owner.progressDialog.show();
        }
    }
}
