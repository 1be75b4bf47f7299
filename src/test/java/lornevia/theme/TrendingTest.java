package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.yahoo.search.android.trending.view.TrendingTextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrendingTest {
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    static class Result implements TrendingViewCallback {
        ArrayList<TextView> views;
        Integer error;

        @Override
        public void onViewsReady(ArrayList<TextView> views) {
            this.views = views;
        }

        @Override
        public void onError(int errorCode, String message) {
            error = errorCode;
        }
    }

    private Result load(String appId, String category, int count) throws Exception {
        final Result result = new Result();
        TrendingSettings settings = new TrendingSettingsBuilder(appId, category).setCount(count).setSize(16, 16)
                .setTypeTag("7").build();
        new TrendingPresenter().load(RuntimeEnvironment.getApplication(), result, settings);
        SceneTestSupport.await("trending result", () -> result.views != null || result.error != null);
        return result;
    }

    @Test
    public void buzzNetworkLoadsTrendingTermsAsOneAd() throws Exception {
        // the ad SDK's "buzz" network asks for its app's trending terms (count 10, category default)
        BuzzAdManager buzz = new BuzzAdManager(RuntimeEnvironment.getApplication(), 160003, 30000);
        final List<String> outcomes = new ArrayList<>();
        buzz.config = AdSdkTest.recordTo(outcomes);
        buzz.load();
        SceneTestSupport.await("buzz load", () -> !outcomes.isEmpty());
        assertEquals("[ok buzz]", outcomes.toString());
        TrendingAd ad = (TrendingAd) buzz.getAd();
        @SuppressWarnings("unchecked")
        List<TextView> views = (List<TextView>) ad.getRawAd();
        List<String> terms = new ArrayList<>();
        for (TextView v : views) {
            assertTrue(v instanceof TrendingTextView);
            terms.add(v.getText().toString());
        }
        assertEquals("[Christmas lights, Gift ideas, Snow forecast, Holiday movies, Winter games, Gingerbread recipe]",
                terms.toString());
        // the commercial term carries the commercial icon
        assertNotNull(views.get(1).getCompoundDrawables()[0]);
        assertNull(views.get(0).getCompoundDrawables()[0]);
        StandInServer.Recorded request = null;
        for (StandInServer.Recorded r : StandInServer.recorded()) {
            if (r.path.equals("/sapps/api/v1")) {
                request = r;
            }
        }
        assertTrue(request.query, request.query.startsWith("category=default&appid=goldenchristmas_theme"));
        assertTrue(request.query, request.query.contains("type=160003"));
        // handed out once
        assertNull(buzz.getAd());
    }

    @Test
    public void serverErrorReachesOnError() throws Exception {
        // without an app id the service refuses (404): a network error, code 100
        Result result = load("", "news", 5);
        assertEquals(Integer.valueOf(100), result.error);
        assertNull(result.views);
    }
}
