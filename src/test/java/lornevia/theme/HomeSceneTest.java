package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.dl.shell.grid.innerpop.HomeSceneActivity;
import com.dl.shell.grid.innerpop.banner.Banner;
import com.dl.shell.grid.innerpop.banner.BannerViewPager;
import com.dl.shell.grid.view.GridPopActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSceneTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** The home key opens the home scene: a looping, auto-playing banner whose items open their ad. */
    @Test
    public void homeKeyShowsBannerOfHomeSceneAds() throws Exception {
        Application app = GridTestSupport.start();
        String body = new String(new URL(StandInServer.baseUrl() + "/grid/ads?sid=10002").openStream().readAllBytes(), "UTF-8");
        CacheManager.getInstance(app).put("key_ad_cache_pre10002", body);

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeSceneActivity.class.getName(), started.getComponent().getClassName());
        HomeSceneActivity activity = Robolectric.buildActivity(HomeSceneActivity.class, started).setup().get();

        BannerViewPager pager = (BannerViewPager) activity.findViewById(ViewIds.pd_bannerViewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(ViewIds.pd_circleIndicator)).getChildCount());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, GridPrefs.getInnerShowCount(app));

        Banner.getViews((Banner) activity.findViewById(ViewIds.pd_container)).get(pager.getCurrentItem()).performClick();
        assertEquals(GridPopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a second home scene within the interval finishes at once
        HomeSceneActivity again = Robolectric.buildActivity(HomeSceneActivity.class, started).setup().get();
        assertTrue(again.isFinishing());
    }
}
