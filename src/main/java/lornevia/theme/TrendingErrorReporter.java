/*
 * A Runnable that passes an error code and message to the presenter's view callback; postError
 * posts it to the main looper, so the callback runs on the UI thread.
 */
package lornevia.theme;

class TrendingErrorReporter implements Runnable {

    final TrendingPresenter presenter;
    final int code;
    final String message;

    TrendingErrorReporter(TrendingPresenter presenter, int code, String message) {
        this.presenter = presenter;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        presenter.callback.onError(code, message);
    }
}
