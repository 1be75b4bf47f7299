/*
 * Click handler shared by the in-stream ad's skip button and dismiss views: it stops the owner's
 * container if one exists, then reports onAdDismiss to the owner's listener if one is set.
 */
package lornevia.theme;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final InStreamAdView owner;

    DismissClickListener(InStreamAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.adContainer != null) {
            owner.adContainer.stop();
        }

        if (this.owner.adListener != null) {
            this.owner.adListener.onAdDismiss();
        }
    }
}
