package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dl.shell.common.download.AdData;
import com.dl.shell.grid.view.GridRemmendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridRemmendActivityTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * The recommend page shows the detail or the full-screen fragment; install opens the store and,
     * as the grid's data pipe switches it on, puts the app on the desktop.
     */
    @Test
    public void showsFragmentByStyleAndInstallOpensStore() throws Exception {
        final Application app = GridTestSupport.start();
        SceneTestSupport.await("grid data pipe", () -> GridPrefs.getDataPipe(app).contains("shortcut"));
        List<AdData> ads = GridTestSupport.ads(10002);

        GridRemmendActivity detail = Robolectric.buildActivity(GridRemmendActivity.class,
                new Intent(app, GridRemmendActivity.class).putExtra("addata", ads.get(0)).putExtra("index", 1)).setup().get();
        Fragment shown = detail.getSupportFragmentManager().findFragmentById(ViewIds.fl_content_contianer);
        assertEquals(RecommendDetailFragment.class, shown.getClass());
        assertEquals("Snow Globe", ((TextView) detail.findViewById(ViewIds.tv_titl_name)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(ViewIds.iv_banner).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(ViewIds.tv_tip).getVisibility());

        detail.findViewById(ViewIds.install_btn_textview).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.grid.snow"
                + "&referrer=utm_source%3Dlornevia.theme.goldenchristmas%26utm_medium%3DDEntry1%26utm_campaign%3Da",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("com.example.grid.snow", GridPrefs.getAddata(app, "recommend_page").pkgName);
        SceneTestSupport.await("shortcut", () -> GridPrefs.getShortcutMap(app).containsKey("com.example.grid.snow"));

        GridRemmendActivity full = Robolectric.buildActivity(GridRemmendActivity.class,
                new Intent(app, GridRemmendActivity.class).putExtra("addata", ads.get(1)).putExtra("index", 2)).setup().get();
        assertEquals(RecommendFullScreenFragment.class,
                full.getSupportFragmentManager().findFragmentById(ViewIds.fl_content_contianer).getClass());
        assertEquals(View.VISIBLE, full.findViewById(ViewIds.gifview).getVisibility());
        assertEquals(View.GONE, full.findViewById(ViewIds.distance_between_line_one).getVisibility());
        SceneTestSupport.await("reports", () -> GridTestSupport.count("/grid/report", "\"event\":\"show\"") >= 2);
        assertTrue(GridTestSupport.count("/grid/report", "style:half_type:RECOMMEND_CASE_BIGBITMAP") >= 1);
    }
}
