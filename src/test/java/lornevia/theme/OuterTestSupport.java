package lornevia.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

/** Waiting in the outer-ads tests: the ad SDK's loads poll on the main looper's clock. */
public final class OuterTestSupport {
    private OuterTestSupport() {
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time (about as fast as real time), until what
     * returns non-null (or true); at most about 20 s.
     */
    public static <T> T awaitClock(Supplier<T> what) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T value = what.get();
            if ((value != null && !Boolean.FALSE.equals(value)) || i == 2000) {
                return value;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Runs what is due on the main looper, its clock standing still, until what returns non-null
     * (or true); at most about 20 s of real time.
     */
    public static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if ((value != null && !Boolean.FALSE.equals(value)) || i == 2000) {
                return value;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the SDK's strategy pull has given sid its networks and handed every sid's to its
     * controller (it stores logPriority, the stand-in's 3, after that), so no later hand-over undoes
     * a test's own priority.
     */
    public static void awaitStrategy(Context context, int sid) throws InterruptedException {
        AdSdkConfig config = AdSdkConfig.getInstance(context);
        awaitClock(() -> config.getPriority(sid) != null && config.getReportLevel() == 3);
    }
}
