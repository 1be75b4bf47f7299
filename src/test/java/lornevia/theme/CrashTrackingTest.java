package lornevia.theme;

import static org.junit.Assert.assertTrue;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;
import com.cyrilor.funnykeyboard.theme.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** Crash tracking: set up at the app's start, fed by the main screen's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class CrashTrackingTest {
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void uncaughtCrashIsWrittenWithMainScreenBreadcrumbs() throws Exception {
        AppTestSupport.pauseFrames();
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("crash for the tracker");
            }
        });
        crashing.start();
        crashing.join();
        File crash = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crab/crash.txt");
        String text = new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("crash for the tracker") && text.contains("resume " + MainActivity.class.getName()));
    }
}
