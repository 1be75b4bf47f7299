package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.outerads.ad.view.BaseCardView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import standin.StandInServer;

/**
 * When the screen comes on, the full-screen outer ad (a native ad of the sid AdsFrequency's
 * fsFrequency holds) shows in its card: FULLSCREEN in OuterAdActivity, or POPUP in a window over
 * other apps when the app may show one.
 */
@RunWith(RobolectricTestRunner.class)
public class OuterAdCardsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    private static void assertShowsTheAd(BaseCardView card) throws InterruptedException {
        assertFalse(((TextView) card.findViewById(AdViewIds.ad_title)).getText().toString().isEmpty());
        final ImageView icon = (ImageView) card.findViewById(AdViewIds.ad_icon);
        final ImageView image = (ImageView) card.findViewById(AdViewIds.ad_image);
        assertTrue(OuterTestSupport.awaitClock(() -> icon.getDrawable() != null && image.getDrawable() != null));
    }

    private static PopupCardView popup(Dialog dialog) {
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        return content != null && content.getChildAt(0) instanceof PopupCardView ? (PopupCardView) content.getChildAt(0) : null;
    }

    private void screenOn() throws InterruptedException {
        OuterTestSupport.awaitStrategy(app, AdsFrequency.fsFrequency);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    }

    @Test
    public void screenOnShowsTheFullscreenCard() throws Exception {
        screenOn();
        Intent shown = OuterTestSupport.awaitClock(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(OuterAdActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<OuterAdActivity> activity = Robolectric.buildActivity(OuterAdActivity.class, shown).setup();
        BaseCardView card = (BaseCardView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(card instanceof FullscreenCardView);
        assertShowsTheAd(card);
        assertEquals(1, AdsLimitPrefs.getFsShowCount(app));

        // a click opens the ad; coming back closes the card
        card.findViewById(AdViewIds.ad_image).performClick();
        activity.pause().resume();
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void withTheOverlayPermissionThePopupCardShows() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        screenOn();
        // (the screen coming on may show a scenery dialog too)
        Dialog dialog = OuterTestSupport.awaitClock(() -> ShadowDialog.getLatestDialog() != null
                && popup(ShadowDialog.getLatestDialog()) != null ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(dialog);
        PopupCardView card = popup(dialog);
        assertShowsTheAd(card);
        card.findViewById(AdViewIds.ad_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
