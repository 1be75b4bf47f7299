package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dl.shell.common.download.AdData;
import com.dl.shell.grid.view.GridPopActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridPopActivityTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** The pop-up shows a gif ad with its text; a click opens the store. Its reports carry the ad's case value and tag. */
    @Test
    public void showsGifAdAndOpensStoreOnClick() throws Exception {
        Application app = GridTestSupport.start();
        final AdData ad = GridTestSupport.ads(10002).get(1);
        GifDownloader.getInstance().download(app.getPackageName(), ad.thirdGifUrl, null);
        SceneTestSupport.await("gif", () -> GifDownloader.getInstance().isDownloaded(ad.thirdGifUrl));

        Intent intent = new Intent(app, GridPopActivity.class).putExtra("addata", ad).putExtra("index", 2);
        GridPopActivity activity = Robolectric.buildActivity(GridPopActivity.class, intent).setup().get();
        assertEquals("Christmas ringtones.", ((TextView) activity.findViewById(ViewIds.tv_decs)).getText().toString());
        assertEquals("Get it", ((TextView) activity.findViewById(ViewIds.btn_download)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.gif_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.gif).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.iv_big_image).getVisibility());

        activity.findViewById(ViewIds.btn_download).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.grid.bells&referrer=a", store.getDataString());
        assertEquals("RECOMMEND_CASE_GIF", GridPrefs.getSourceType(app, "pop_page"));
        SceneTestSupport.await("reports", () -> GridTestSupport.count("/grid/report", "\"event\":\"show\"") >= 1
                && GridTestSupport.count("/grid/report", "\"event\":\"click\"") >= 1
                && GridTestSupport.count("/grid/report", "\"event\":\"fallback\"") >= 1);
        assertTrue(GridTestSupport.count("/grid/report", "\"caseValue\":23") >= 2);
        assertTrue(GridTestSupport.count("/grid/report", "\"reportTag\":\"h-gif\"") >= 1);
    }
}
