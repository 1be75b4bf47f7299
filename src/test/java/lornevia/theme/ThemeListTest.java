package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cyrilor.funnykeyboard.KeyboardStandIn;
import com.cyrilor.funnykeyboard.theme.AppTestSupport;
import com.cyrilor.funnykeyboard.theme.MainActivity;
import com.cyrilor.funnykeyboard.theme.recomend.RecomendTheme;

import lornevia.theme.goldenchristmas.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The recommended themes on the apply page, against the stand-in theme portal. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void applyPage() throws Exception {
        AppTestSupport.pauseFrames();
        AppTestSupport.forgetKeyboardService();
        KeyboardStandIn.install(100, KeyboardStandIn.DEFAULT);
    }

    @After
    public void portalBack() throws Exception {
        java.lang.reflect.Method register = Class.forName("standin.ThemePortal").getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(null);
    }

    /** The portal drops every request unanswered, as when the network is gone. */
    private static void portalFails() {
        StandInServer.route("/portal/theme/get.do", ex -> ex.close());
    }

    private ApplyThemeFragment start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateGuideManager.getInstance().dismissDialog();
        AppTestSupport.run();
        return (ApplyThemeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int themes(ApplyThemeFragment page, int n) throws InterruptedException {
        AppTestSupport.await(() -> page.adapter.getData().size() == n);
        return page.adapter.getData().size();
    }

    private static void drag(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        AppTestSupport.run();
    }

    @Test
    public void firstPageFillsAndIsCachedThenShownFromCache() throws Exception {
        ThemePrefs.setRecommendThemeCache("");
        ApplyThemeFragment page = start();
        assertEquals(9, themes(page, 9));
        for (RecomendTheme t : page.adapter.getData()) {
            assertFalse("lornevia.theme.goldenchristmas".equals(t.getPkgName()));
        }
        assertTrue(ThemePrefs.getRecommendThemeCache().contains("lornevia.theme.snowman"));

        portalFails();
        ApplyThemeFragment again = start();
        assertEquals(9, again.adapter.getData().size());
        assertNotNull(AppTestSupport.await(() -> app.getString(R.string.network_not_available).equals(ShadowToast.getTextOfLatestToast()) ? true : null));
    }

    @Test
    public void pullUpAppendsUntilNoMoreAndPullDownRefreshes() throws Exception {
        ApplyThemeFragment page = start();
        themes(page, 9);
        ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        View layout = page.getView().findViewById(R.id.pull_to_refresh_layout);

        list.setSelection(list.getCount() - 1);
        AppTestSupport.run();
        drag(layout, 600, 100);
        assertEquals(12, themes(page, 12));

        list.setSelection(list.getCount() - 1);
        AppTestSupport.run();
        drag(layout, 600, 100);
        assertNotNull(AppTestSupport.await(() -> app.getString(R.string.no_more_themes).equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertEquals(12, page.adapter.getData().size());

        list.setSelection(0);
        AppTestSupport.run();
        drag(layout, 100, 600);
        assertEquals(9, themes(page, 9));
    }

    @Test
    public void emptyListOffersRetryThatAsksAgain() throws Exception {
        ThemePrefs.setRecommendThemeCache("");
        portalFails();
        ApplyThemeFragment page = start();
        assertNotNull(AppTestSupport.await(() -> app.getString(R.string.network_not_available).equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        View retry = list.findViewById(R.id.btn_retry);
        assertNotNull(retry);

        portalBack();
        retry.performClick();
        assertEquals(9, themes(page, 9));
    }

    @Test
    public void themeCellOpensStoreOrLaunchesInstalledTheme() throws Exception {
        ApplyThemeFragment page = start();
        themes(page, 9);
        ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        String left = page.adapter.getItem(0).getLeftCell() instanceof RecomendTheme
                ? ((RecomendTheme) page.adapter.getItem(0).getLeftCell()).getPkgName() : null;
        View firstRow = page.adapter.getView(0, null, list);
        firstRow.findViewById(R.id.left_cell).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + left) && store.getDataString().contains("referrer="));
        assertNotNull(AppTestSupport.awaitReport("install_guide", "pkg", left));

        PackageInfo theme = new PackageInfo();
        theme.packageName = left;
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = left;
        shadowOf(app.getPackageManager()).installPackage(theme);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(left);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = left;
        launcher.activityInfo.name = left + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
        firstRow.findViewById(R.id.left_cell).performClick();
        assertEquals(left, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void adRowHoldsThemeItemCard() throws Exception {
        ApplyThemeFragment page = start();
        themes(page, 9);
        assertNotNull(AppTestSupport.await(() -> page.adapter.getItemViewType(1) == 1 ? true : null));
        ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        FrameLayout adRow = (FrameLayout) page.adapter.getView(1, null, list);
        assertTrue(adRow.getChildAt(0) instanceof NativeAdCardBase);
    }

    /** A theme cell shows its preview from the portal (the first theme's theme1.png is red). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themeCellShowsPortalPreview() throws Exception {
        ApplyThemeFragment page = start();
        themes(page, 9);
        View preview = page.getView().findViewById(R.id.list_view).findViewById(R.id.drawee_view);
        assertNotNull(AppTestSupport.await(() -> {
            Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
            preview.draw(new Canvas(shot));
            return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2) == 0xffc82828 ? true : null;
        }));
    }
}
