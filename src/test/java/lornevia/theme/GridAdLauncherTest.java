package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.dl.shell.common.download.AdData;
import com.dl.shell.grid.view.GridPopActivity;
import com.dl.shell.grid.view.GridRemmendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GridAdLauncherTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** A click opens the recommend page, the pop-up, the store or the installed app, as the ad says. */
    @Test
    public void itemClickRoutesBySourceTypeAndInstallState() throws Exception {
        Application app = GridTestSupport.start();
        List<AdData> ads = GridTestSupport.ads(10002);

        new GridAdLauncher(app, ads.get(0)).handleAction(1);
        assertEquals(GridRemmendActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        new GridAdLauncher(app, ads.get(1)).handleAction(2);
        Intent pop = shadowOf(app).getNextStartedActivity();
        assertEquals(GridPopActivity.class.getName(), pop.getComponent().getClassName());
        assertEquals(2, pop.getIntExtra("index", 0));
        new GridAdLauncher(app, ads.get(2)).handleAction(3);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.grid.cards"
                + "&referrer=utm_source%3Dlornevia.theme.goldenchristmas%26utm_medium%3DDEntry%26utm_campaign%3Da",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("com.example.grid.cards", GridPrefs.getAddata(app, "grid_icon").pkgName);

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.grid.snow";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.grid.snow";
        launcher.activityInfo.name = "com.example.grid.snow.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.grid.snow"), launcher);
        new GridAdLauncher(app, ads.get(0)).handleAction(1);
        assertEquals("com.example.grid.snow.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SceneTestSupport.await("click reports", () -> GridTestSupport.count("/grid/report", "\"event\":\"click\"") >= 4);
    }

    /** While a grid pull is in flight, an item opens the pop-up page instead of the recommend page. */
    @Test
    public void itemOpensPopUpWhileGridPullIsPending() throws Exception {
        Application app = GridTestSupport.start();
        AdData ad = GridTestSupport.ads(10002).get(0);
        final CountDownLatch hold = new CountDownLatch(1);
        ThreadUtils.postToWorker(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        final GridAdRequestManager manager = GridAdManagerRegistry.getInstance().getManager(10003);
        manager.requestData();
        new GridAdLauncher(app, ad).handleAction(1);
        assertEquals(GridPopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        hold.countDown();
        SceneTestSupport.await("pull", () -> !manager.requesting);
        new GridAdLauncher(app, ad).handleAction(1);
        assertEquals(GridRemmendActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
