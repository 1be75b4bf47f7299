package lornevia.theme;

import static lornevia.theme.AdSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;
import com.cyrilor.funnykeyboard.theme.MainActivity;
import com.cyrilor.funnykeyboard.theme.ad.InterAdActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lornevia.theme.goldenchristmas.R;
import standin.AdScreen;
import standin.StandInServer;

/** The install page's two interstitials: on the Install button, and when the user is back from the store. */
@RunWith(RobolectricTestRunner.class)
public class InstallPageAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AdPriorityHandler.serverUrl = StandInServer.start() + "/adunion/slot/getSrcPrio?";
    }

    @Before
    public void fresh() throws Exception {
        AppTestSupport.pauseFrames();
        AppTestSupport.forgetAdControllers();
    }

    private static int resumeAdRequests() {
        int n = 0;
        for (StandInServer.Recorded r : StandInServer.recorded()) {
            n += r.path.equals("/network/facebook") && r.query.contains("unit=fb-install-resume") ? 1 : 0;
        }
        return n;
    }

    /** A tap on the install ad's card reports its click; the fbis ad on the return reports its show. */
    @Test
    public void installAdReportsItsClickAndResumeAdItsShow() throws Exception {
        AdSdkTest.awaitStrategy(app);
        AdSdkTest.Recorder install = new AdSdkTest.Recorder();
        AdSdkTest.Recorder resume = new AdSdkTest.Recorder();
        InstallPageAdController.getInstance().externalListener = install;
        ResumePageAdController.getInstance().externalListener = resume;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        UpdateGuideManager.getInstance().dismissDialog();
        assertNotNull(await(() -> install.loaded));
        assertNotNull(await(() -> resume.loaded));
        // the resume ad's cache has asked for the next ad before this one shows
        assertTrue(await(() -> resumeAdRequests() == 2));
        AppTestSupport.settledRecordCount();

        main.get().findViewById(R.id.btn_install).performClick();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(InterAdActivity.class.getName(), shown.getComponent().getClassName());
        main.pause().stop();
        ActivityController<InterAdActivity> card = Robolectric.buildActivity(InterAdActivity.class, shown).setup();
        ((ViewGroup) card.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertNotNull(AppTestSupport.awaitReport("ikac", "action", "click"));

        // closed: the store opens; the user comes back from it
        card.pause().stop().destroy();
        main.restart().resume();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        main.pause().stop().restart().resume();
        AppTestSupport.run();
        shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AdScreen.class.getName(), shown.getComponent().getClassName());
        Robolectric.buildActivity(AdScreen.class, shown).setup();
        assertEquals("fbis", AppTestSupport.awaitReport("ikrac", "action", "show").getString("channel"));
    }
}
