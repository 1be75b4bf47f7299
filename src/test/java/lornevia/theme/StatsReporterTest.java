package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void clickReachesStatsServer() throws Exception {
        StatsReporter.reportClick(RuntimeEnvironment.getApplication(), "apply_page", "apply_btn");
        JSONObject data = AppTestSupport.awaitReport("apply_page", "module", "apply_btn");
        assertNotNull(StatsServer.records().toString(), data);
        assertEquals("click", data.getString("action"));
    }

    @Test
    public void activityIndexReportsStartAndClassValue() throws Exception {
        StatsReporter.reportActivity(2);
        assertNotNull(AppTestSupport.awaitReport("class", "act2", 1));
        assertNotNull(AppTestSupport.await(() -> StatsServer.keys().contains("start")));
    }
}
