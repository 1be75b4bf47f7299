/*
 * Checks AdManager's ad state on the loading screen's handler and reposts itself every 1000 ms
 * until a terminal state shows a notice.
 */
package lornevia.theme;

class PollStatusTask implements Runnable {

    final AdLoadingScreen owner;

    PollStatusTask(AdLoadingScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Once finishLoading clears the flag, a queued run stops here and the polling chain ends.
        if (owner.loading) {
            AdManager manager = AdManager.getInstance(owner.activity);
            String state = manager.getAdState();
            // Unlisted states fall to the last branch and are polled again, like in-progress ones.
            if (state.equals("NONE") || state.equals("GETTING_ASSETS") || state.equals("COMPLETE_ASSETS"))
            {
                // still in progress, check the state again later
                owner.uiHandler.postDelayed(owner.pollTask, 1000);
            } else if (state.equals("COMPLETE_ADLIST")) {
                // Only the dialog is dismissed here; loading stays true and polling stops without
                // cleanup.
                owner.dismissProgress();
                AdStatusNotifier.showCompleteList(owner.activity);
            } else if (state.equals("NETWORK_ERROR")) {
                owner.finishLoading();
                AdStatusNotifier.showNetworkError(owner.activity);
            } else if (state.equals("ERROR")) {
                owner.finishLoading();
                AdStatusNotifier.showError(owner.activity);
            } else {
                // still waiting, check the state again later
                owner.uiHandler.postDelayed(owner.pollTask, 1000);
            }
        }
    }
}
