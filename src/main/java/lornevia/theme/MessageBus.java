package lornevia.theme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands scene triggers to their scenes on the main thread: the scene of the given name shows when
 * its canShow passes.
 */
public class MessageBus {
    private static MessageBus instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized MessageBus getInstance() {
        if (instance == null) {
            instance = new MessageBus();
        }
        return instance;
    }

    public void post(String sceneName, Bundle extras) {
        postDelayed(sceneName, extras, 0);
    }

    public void postDelayed(final String sceneName, final Bundle extras, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatch(sceneName, extras);
            }
        }, delayMillis);
    }

    /** Shows the scene if it is registered and may show now; returns whether it showed. */
    public boolean dispatch(String sceneName, Bundle extras) {
        AbstractScene scene = SceneryRegistry.getInstance().getScene(sceneName);
        if (scene == null) {
            Logger.d("ShellScene", sceneName + ": not registered");
            return false;
        }
        return scene.canShow(extras) && scene.show(extras);
    }
}
