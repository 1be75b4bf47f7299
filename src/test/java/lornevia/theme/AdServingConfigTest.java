package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The video-ad SDK's configs come from the ad-config server and gate what the SDK sends. */
@RunWith(RobolectricTestRunner.class)
public class AdServingConfigTest {
    private Context context;
    private SharedPreferences prefs;
    private AdContext adContext;
    private ConsentManager consent;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        EventDispatcher dispatcher = new EventDispatcher();
        consent = new ConsentManager(context, dispatcher, prefs);
        File dir = new File(context.getFilesDir(), "cfg");
        dir.mkdirs();
        adContext = new AdContext(context, dispatcher, 0, new PrefixedCache(dir.getAbsolutePath() + "/"), consent);
        final boolean[] done = {false};
        ConfigUpdater updater = new ConfigUpdater(adContext, new SimpleCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        updater.update();
        long deadline = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("configs fetched", done[0]);
    }

    @Test
    public void configsFromTheServerResolvePlacementsAndRequestParams() {
        assertTrue(adContext.canServe());
        assertEquals("rewarded", adContext.getPlacementGroup("reward_video").getName());
        assertNull(adContext.getPlacementGroup("unknown"));
        RequestParams2 params = adContext.getRequestParams();
        assertEquals("EU", params.getValue("GEO_GROUP_ID"));
        assertEquals("7", params.getValue("GEO_ID"));
        assertEquals(30000, adContext.getServingConfig().getGroupFrequencyCap("rewarded"));
        assertTrue(StandInServer.recorded().toString().contains("/i2w/cdn/adcfg"));
    }

    @Test
    public void consentFollowsTheIabPreferencesAndTheServersVendorAndPurposes() {
        // vendor 42, purposes "10100" come from the serving config
        StringBuilder vendors = new StringBuilder();
        for (int i = 0; i < 42; i++) {
            vendors.append(i == 41 ? '1' : '0');
        }
        prefs.edit().putString("IABConsent_SubjectToGDPR", "1")
                .putString("IABConsent_ParsedVendorConsents", vendors.toString())
                .putString("IABConsent_ParsedPurposeConsents", "100").commit();
        adContext.reload();
        assertFalse("purpose 3 not granted", consent.isAllowed());
        assertFalse(adContext.isTrackingEnabled());

        prefs.edit().putString("IABConsent_ParsedPurposeConsents", "101").commit();
        adContext.reload();
        assertTrue(consent.isAllowed());
        assertTrue(adContext.isTrackingEnabled());
        assertNotNull(adContext.getServingConfig().getVendorId());
    }
}
