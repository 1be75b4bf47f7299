package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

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
        AppTestSupport.forgetAdControllers();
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
    public void pullUpAppendsUntilNoMore() throws Exception {
        ApplyThemeFragment page = start();
        // 500 ms after its start the page asks for page 1 again, canceling the call still pending
        // (a pull-up's too): the user pulls after that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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
    }

    /** The theme requests the portal received, e.g. "type=3&pn=1&ps=10". */
    private static java.util.List<String> asked() {
        java.util.List<String> queries = new java.util.ArrayList<>();
        for (StandInServer.Recorded r : StandInServer.recorded()) {
            if (r.path.equals("/portal/theme/get.do")) {
                queries.add(r.query);
            }
        }
        return queries;
    }

    private static String lastAsked() {
        return asked().get(asked().size() - 1);
    }

    /** Runs the main looper until until holds, its clock 1 ms per 10 ms (so 500 ms only after 5 s). */
    private static void awaitSlowly(java.util.function.BooleanSupplier until) throws InterruptedException {
        for (int i = 0; i < 400 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(10);
        }
        assertTrue(until.getAsBoolean());
    }

    /** Page 1 fails, then the page-1 request sent 500 ms later fails too: the retry asks for page 1. */
    @Test
    public void emptyListOffersRetryThatAsksAgain() throws Exception {
        ThemePrefs.setRecommendThemeCache("");
        portalFails();
        ApplyThemeFragment page = start();
        awaitSlowly(() -> ShadowToast.shownToastCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(AppTestSupport.await(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(app.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        View retry = list.findViewById(R.id.btn_retry);
        assertNotNull(retry);

        portalBack();
        retry.performClick();
        assertEquals(9, themes(page, 9));
        assertTrue(lastAsked(), lastAsked().contains("pn=1&"));
    }

    /** The page-1 request sent 500 ms later cancels the first one still waiting: no error, the next page is 2. */
    @Test
    public void canceledFirstPageIsNoError() throws Exception {
        ThemePrefs.setRecommendThemeCache("");
        int before = asked().size();
        // the first request gets no answer
        StandInServer.route("/portal/theme/get.do", ex -> { });
        ApplyThemeFragment page = start();
        awaitSlowly(() -> asked().size() > before);
        portalBack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        themes(page, 9);
        AppTestSupport.settledRecordCount();
        assertEquals(0, ShadowToast.shownToastCount());

        ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        list.setSelection(list.getCount() - 1);
        AppTestSupport.run();
        drag(page.getView().findViewById(R.id.pull_to_refresh_layout), 600, 100);
        assertEquals(12, themes(page, 12));
        assertTrue(lastAsked(), lastAsked().contains("pn=2&"));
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

    /** A theme installed without a launcher activity: a tap on its cell starts nothing. */
    @Test
    public void installedThemeWithoutLauncherStartsNothing() throws Exception {
        ApplyThemeFragment page = start();
        themes(page, 9);
        ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        PackageInfo theme = new PackageInfo();
        theme.packageName = ((RecomendTheme) page.adapter.getItem(0).getLeftCell()).getPkgName();
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = theme.packageName;
        shadowOf(app.getPackageManager()).installPackage(theme);
        page.adapter.getView(0, null, list).findViewById(R.id.left_cell).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The ad row holds the theme-item card, on a later apply page of the process too. */
    @Test
    public void adRowHoldsThemeItemCard() throws Exception {
        ActivityController<MainActivity> one = Robolectric.buildActivity(MainActivity.class).setup();
        ApplyThemeFragment first = (ApplyThemeFragment) one.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(AppTestSupport.await(() -> first.adapter.getItemViewType(1) == 1 ? true : null));
        one.pause().stop().destroy();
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
