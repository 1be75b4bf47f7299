package lornevia.theme;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler of the video-ad SDK. A message that throws is not let through to the looper: the error
 * is logged, and reported on the event dispatcher when one is given.
 */
public class MainHandler extends Handler {
    private final EventDispatcher dispatcher;

    public MainHandler() {
        this(Looper.getMainLooper(), null);
    }

    public MainHandler(Looper looper) {
        this(looper, null);
    }

    public MainHandler(Looper looper, EventDispatcher dispatcher) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    /** Messages without a callback come here; subclasses handle them. */
    @Override
    public void handleMessage(Message msg) {
        processMessage(msg);
    }

    public void processMessage(Message msg) {
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Throwable t) {
            if (dispatcher != null) {
                ErrorReporter.report(dispatcher, t);
            } else {
                Logger4.error(t);
            }
        }
    }
}
