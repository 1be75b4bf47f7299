package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.iab.omid.library.intowow.adsession.AdSession;
import com.integralads.avid.library.torrobex.session.AvidAdSessionManager;
import com.integralads.avid.library.torrobex.session.AvidManagedVideoAdSession;
import com.moat.analytics.mobile.iwow.MoatFactory;
import com.moat.analytics.mobile.iwow.ReactiveVideoTracker;
import com.torrobex.sdk.CEAdSize;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * The viewability and verification trackers of a video card follow its playback. A class of its
 * own: the SDK's player lives on between the tests of a class while each test's clock starts anew,
 * and the player passes on a completion only a second after the one before.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewabilityTrackersTest {
    /** Before the app starts, so the SDK's server settings point at the stand-in server. */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void viewabilityTrackersFollowThePlayback() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        Map<Integer, JSONObject> ads = AdTypeRegistryTest.startSdk(activity);
        AdData2 data = AdData2.fromJson(ads.get(9010));
        String videoPath = SdkStorage.getInstance(activity).getCacheDir()
                + ((VideoAdItem) data.getAsset(AdField.VIDEO)).getFileName();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(15000, 0));

        int iasBefore = AvidAdSessionManager.sessions.size();
        AdEventSink sink = (AdEventSink) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AdEventSink.class},
                (proxy, method, args) -> null);
        RotatableVideoEndCard view = (RotatableVideoEndCard) AdTypeRegistryTest.show(screen, ads.get(9010), ViewType.SPLASH,
                new CEAdSize(activity, CEAdSize.FULL, CEAdSize.FULL), sink);
        TextureView texture = (TextureView) ((ViewGroup) view.videoView).getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        view.release();
        shadowOf(Looper.getMainLooper()).idle();

        // Moat: the video tracker started, got the quartiles and completion, and stopped.
        ReactiveVideoTracker moat = (ReactiveVideoTracker) MoatFactory.trackers.get(MoatFactory.trackers.size() - 1);
        assertEquals("standin-moat", moat.partnerCode);
        assertTrue(moat.events.toString(), moat.events.contains("start") && moat.events.stream().noneMatch(e -> e.startsWith("AD_EVT_PAUSED")));
        assertTrue(moat.events.toString(), moat.events.stream().anyMatch(e -> e.startsWith("AD_EVT_MID_POINT")));
        assertTrue(moat.events.toString(), moat.events.stream().anyMatch(e -> e.startsWith("AD_EVT_COMPLETE")));
        assertEquals("stop", moat.events.get(moat.events.size() - 1));

        // OM SDK: the session started, saw the impression and quartiles, and finished.
        AdSession omid = AdSession.sessions.get(AdSession.sessions.size() - 1);
        assertTrue(omid.events.toString(), omid.events.contains("impression"));
        assertTrue(omid.events.toString(), omid.events.contains("midpoint"));
        assertTrue(omid.events.toString(), omid.events.contains("complete"));
        assertEquals("finish", omid.events.get(omid.events.size() - 1));

        // IAS: the view's session was started for the activity, recorded the playback and ended
        // (leaving the screen starts the tracker's next sequence, which the release ends too).
        AvidManagedVideoAdSession ias = AvidAdSessionManager.sessions.get(iasBefore);
        assertTrue(ias.events.toString(), ias.events.contains("videoStart") && !ias.events.contains("paused"));
        assertTrue(ias.events.toString(), ias.events.contains("complete"));
        assertTrue(AvidAdSessionManager.sessions.stream().allMatch(AvidManagedVideoAdSession::isEnded));
    }

    /** A row that the ListView reuses for a later position is in its parent while that position shows. */
    @Test
    public void reusedListRowIsInParentAtItsNewPosition() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return 20; }
            @Override public Object getItem(int position) { return position; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : new ViewableRelativeLayout(parent.getContext());
                row.setMinimumHeight(40);
                return row;
            }
        });
        showRow(list, 0);
        ViewableRelativeLayout row = (ViewableRelativeLayout) list.getChildAt(0);
        assertTrue(row.isInParent());
        // one row high: a jump puts the shown row aside, the next jump takes it for its position
        showRow(list, 10);
        showRow(list, 5);
        assertEquals(list, row.getParent());
        assertTrue(row.isInParent());
    }

    private static void showRow(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 40);
    }
}
