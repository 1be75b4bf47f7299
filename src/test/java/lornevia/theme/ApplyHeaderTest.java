package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.cyrilor.funnykeyboard.KeyboardStandIn;
import com.cyrilor.funnykeyboard.theme.AppTestSupport;
import com.cyrilor.funnykeyboard.theme.MainActivity;

import lornevia.theme.goldenchristmas.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The apply page's header: share, and the update button the update guide's config turns on. */
@RunWith(RobolectricTestRunner.class)
public class ApplyHeaderTest {
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void shareSendsLinkWithReferrerAndUpdateOpensStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.pauseFrames();
        KeyboardStandIn.install(100, KeyboardStandIn.DEFAULT);
        // the update guide's config (stand-in server) names a newer version of this app
        assertTrue(AppTestSupport.await(() -> UpdateGuidePrefs.getInstance().getSavedVersionCode() > 1));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.run();
        View header = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();

        header.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("referrer=utm_source%3Dlornevia.theme.goldenchristmas%26utm_medium%3Dfunction"));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // no Play services beside it: its advertising-id service doesn't bind
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        View update = header.findViewById(R.id.btn_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertTrue(market.getDataString(), market.getDataString().contains("id=" + app.getPackageName()));
    }
}
