package lornevia.theme;

/**
 * Posted by expand. It holds the view strongly until it runs.
 */
class CollapseTask implements Runnable {

    final AdChoicesView2 view;

    CollapseTask(AdChoicesView2 adChoices) {
        this.view=adChoices;
    }

    @Override
    public void run() {
        view.collapse();
    }
}
