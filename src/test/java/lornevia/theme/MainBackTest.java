package lornevia.theme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;
import com.cyrilor.funnykeyboard.theme.MainActivity;

import lornevia.theme.goldenchristmas.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Back on the main screen: an open overlay, the recall dialog on the install page, then leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainBackTest {
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void frames() {
        AppTestSupport.pauseFrames();
    }

    @Test
    public void backClosesOverlayThenOffersRecallDialogThenLeaves() throws Exception {
        // the update guide's config (stand-in server) names a newer version: the main screen shows its dialog
        assertTrue(AppTestSupport.await(() -> UpdateGuidePrefs.getInstance().getSavedVersionCode() > 1));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog overlay = UpdateGuideManager.getInstance().dialog;
        assertTrue(overlay.isShowing());
        activity.onBackPressed();
        assertFalse(overlay.isShowing());
        assertFalse(activity.isFinishing());

        DataPipeConfig2.parseRecallDialogData("{\"recall_dialog_switch\":true}");
        try {
            activity.onBackPressed();
            AppTestSupport.run();
        } finally {
            DataPipeConfig2.parseRecallDialogData("{\"recall_dialog_switch\":false}");
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RecallDialogFragment") instanceof RecallDialogFragment);
        Dialog recall = ShadowDialog.getLatestDialog();
        recall.findViewById(R.id.activate_now).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().contains("utm_medium%3Drecall_dialog"));
        assertNotNull(AppTestSupport.awaitReport("install_guide", "action", "recall_click"));
        recall.dismiss();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
