package lornevia.theme;

import static com.torrobex.sdk.RewardedVideoAdTest.find;
import static com.torrobex.sdk.RewardedVideoAdTest.recording;
import static com.torrobex.sdk.RewardedVideoAdTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrobex.sdk.DisplayAd;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.__AdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The custom formats of AdTypeRegistry (NATIVE_CUSTOM, SPLASH2_CUSTOM) come from the ad config's
 * custom-event units: the native adapter's media view shows in the format's view, and the splash
 * adapter shows its ad itself when the app shows the interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomFormatViewsTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Before the app starts, so the SDK's server settings point at the stand-in server. */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void customFormatsShowTheirAdaptersAds() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        DisplayAd display = new DisplayAd(activity, "theme_custom_native");
        display.setAdListener(recording(__AdListener.class, events));
        display.loadAd(20000);
        assertTrue(events.toString(), until(() -> !events.isEmpty(), 25000) && events.contains("onAdLoaded"));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(display.getView());
        screen.windowFocusChanged(true);
        assertTrue(events.toString(), until(() -> events.contains("onAdImpression"), 5000));
        TextView media = (TextView) find(display.getView(), TextView.class);
        assertEquals("Snow Globe", media.getText().toString());
        assertTrue(media.isShown());

        events.clear();
        InterstitialAd splash = new InterstitialAd(activity, "theme_custom_splash");
        splash.setAdListener(recording(InterstitialAd.__InterstitialAdListener.class, events));
        splash.loadAd(20000);
        assertTrue(events.toString(), until(() -> !events.isEmpty(), 25000) && events.contains("onAdLoaded"));
        splash.show();
        // the adapter shows its ad: its shown and impression reach the listener
        assertTrue(events.toString(), until(() -> events.contains("onInterstitialDisplayed"), 5000));
        assertTrue(events.toString(), until(() -> events.contains("onAdImpression"), 5000));
    }
}
