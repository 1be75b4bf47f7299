package lornevia.theme;

import static com.torrobex.sdk.RewardedVideoAdTest.configApplied;
import static com.torrobex.sdk.RewardedVideoAdTest.recording;
import static com.torrobex.sdk.RewardedVideoAdTest.until;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torrobex.sdk.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The custom splash format of AdTypeRegistry (SPLASH2_CUSTOM) comes from the ad config's
 * custom-event unit: the splash adapter shows its ad itself when the app shows the interstitial.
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
    public void customSplashFormatShowsItsAdaptersAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(configApplied(activity));
        InterstitialAd splash = new InterstitialAd(activity, "theme_custom_splash");
        splash.setAdListener(recording(InterstitialAd.__InterstitialAdListener.class, events));
        splash.loadAd(20000);
        boolean loaded = until(() -> !events.isEmpty(), 25000) && events.contains("onAdLoaded");
        assertTrue(events.toString(), loaded);
        splash.show();
        // the adapter shows its ad: its shown and impression reach the listener
        assertTrue(events.toString(), until(() -> events.contains("onInterstitialDisplayed"), 5000));
        assertTrue(events.toString(), until(() -> events.contains("onAdImpression"), 5000));
    }
}
