/*
 * Posted to the main-looper handler by InStreamAdView.startLoad; starts the owner's container if
 * one exists, passing exceptions to Logger4.a.
 */
package lornevia.theme;

class PlayRunnable implements Runnable {
    final InStreamAdView owner;

    PlayRunnable(InStreamAdView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.adContainer != null) {
                owner.adContainer.start();
            }
        } catch (Exception e) {
            Logger4.a(e);
        }
    }
}
