/*
 * A delayed callback that collapses the badge it was created for.
 */
package lornevia.theme;

class CollapseTask implements Runnable {

    final AdChoicesBadge view;

    CollapseTask(AdChoicesBadge adChoices) {
        this.view=adChoices;
    }

    @Override
    public void run() {
        view.collapse();
    }
}
