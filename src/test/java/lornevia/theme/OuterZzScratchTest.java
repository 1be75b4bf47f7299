package lornevia.theme;

import com.duapps.ad.*;
import com.cyrilor.funnykeyboard.theme.AppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** Temporary (area outer), deleted before the report. */
@RunWith(RobolectricTestRunner.class)
public class OuterZzScratchTest {
    @BeforeClass
    public static void server() { StandInServer.start(); }

    @Test
    public void cards() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        OuterTestSupport.awaitStrategy(RuntimeEnvironment.getApplication(), 160004);
        final DuNativeAd nativeAd = new DuNativeAd(RuntimeEnvironment.getApplication(), 160004);
        final String[] res = {null};
        nativeAd.setMobulaAdListener(new DuAdListener() {
            public void onAdLoaded(DuNativeAd ad) { res[0] = "loaded " + ad.getTitle(); }
            public void onError(DuNativeAd ad, AdError e) { res[0] = "error " + e.getErrorCode(); }
        });
        nativeAd.load();
        OuterTestSupport.awaitClock(() -> res[0]);
        System.out.println("RESULT " + res[0]);
        for (StandInServer.Recorded r : StandInServer.recorded()) System.out.println("REC " + r);
        AdsFrequency.fsFrequency = 160004;
        new OuterAdCardsTest().cardsShowTheAdAndRegisterClicks();
    }

    @Test
    public void notif() throws Exception {
        AdsFrequency.noFrequency = 160004;
        android.content.IntentFilter f = new android.content.IntentFilter(android.content.Intent.ACTION_USER_PRESENT);
        RuntimeEnvironment.getApplication().registerReceiver(new com.daldato.outerads.ScreenOnReceiver(), f);
        AdsLimitPrefs.recordFirstActiveTime(RuntimeEnvironment.getApplication());
        OuterTestSupport.awaitStrategy(RuntimeEnvironment.getApplication(), 160004);
        new NotificationAdTest().unlockPostsTheAdAsNotification();
    }

    @Test
    public void notifLimit() throws Exception {
        AdsFrequency.noFrequency = 160004;
        android.content.IntentFilter f = new android.content.IntentFilter(android.content.Intent.ACTION_USER_PRESENT);
        RuntimeEnvironment.getApplication().registerReceiver(new com.daldato.outerads.ScreenOnReceiver(), f);
        AdsLimitPrefs.recordFirstActiveTime(RuntimeEnvironment.getApplication());
        new NotificationAdTest().dailyLimitStopsTheNotification();
    }
}
