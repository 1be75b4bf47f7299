/*
 * Posted to the main-looper handler by InStreamAdView.stop; stops the owner's container if one
 * exists, passing exceptions to Logger4.a.
 */
package lornevia.theme;

class StopRunnable implements Runnable {
    final InStreamAdView owner;

    StopRunnable(InStreamAdView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.adContainer != null) {
                owner.adContainer.stop();
            }
        } catch (Exception e) {
            Logger4.a(e);
        }
    }
}
