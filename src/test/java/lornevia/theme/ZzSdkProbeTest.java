package lornevia.theme;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import com.torrobex.sdk.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

// scratch probe of area sdk; deleted after use
@RunWith(RobolectricTestRunner.class)
public class ZzSdkProbeTest {
    @org.junit.BeforeClass public static void st() { StandInServer.start(); }
    @Test
    public void probe() throws Exception {
        org.robolectric.android.controller.ActivityController<Activity> ctl = Robolectric.buildActivity(Activity.class).setup(); Activity activity = ctl.get();
        System.out.println("PROBE decor winVis=" + activity.getWindow().getDecorView().getWindowVisibility() + " focus=" + activity.hasWindowFocus() + " root=" + activity.getWindow().getDecorView().getViewRootImpl());
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        DisplayAd display = new DisplayAd(activity, "theme_display");
        display.setAdListener(new __AdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onError(AdError error) { events.add("error " + error); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdImpression() { events.add("impression"); }
            public void onAdMute() { }
            public void onAdUnmute() { }
            public void onVideoStart() { }
            public void onVideoEnd() { }
            public void onVideoProgress(int elapsed, int total) { }
        });
        display.loadAd(20000);
        for (int i = 0; i < 1250 && events.isEmpty(); i++) com.torrobex.sdk.RewardedVideoAdTest.pass(20);
        System.out.println("PROBE loaded " + events); View view = display.getView();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(view); ctl.windowFocusChanged(true);
        for (int k = 0; k < 5; k++) {
            com.torrobex.sdk.RewardedVideoAdTest.pass(100);
            AdScheduler s = AdManager.getInstance(activity).getAdConfig();
            System.out.println("PROBE events=" + events + " timer=" + s.timerRunning + " enabled=" + s.enabled + " on=" + s.screenOn + " locked=" + s.screenLocked + " groups=" + s.groups);
            for (List<AdView2> l : s.groups.values()) for (AdView2 a : l) {
                System.out.println("PROBE ad " + a + " status=" + a.getViewableStatus() + " auto=" + a.isAutoPlay() + " att=" + a.isAttached() + " win=" + a.isWindowVisible()
                  + " inParent=" + a.getAdContainer().isInParent() + " shown=" + ThreadUtils2.isShownOnScreen(a.getAdContainer()) + " size=" + a.getAdContainer().getWidth() + "x" + a.getAdContainer().getHeight()
                  + " winVis=" + a.getAdContainer().getWindowVisibility() + " focus=" + a.getAdContainer().hasWindowFocus() + " playing=" + a.isPlaying() + " visUser=" + a.isVisibleToUser());
            }
        }
    }
}
