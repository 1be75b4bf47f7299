package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dl.shell.common.download.AdData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridInstallTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** Installing an app clicked in the grid reports the install, uses up its shows and drops its shortcut. */
    @Test
    public void installAfterGridClickIsReportedAndShortcutRemoved() throws Exception {
        final Application app = GridTestSupport.start();
        AdData ad = GridTestSupport.ads(10002).get(2);
        new GridAdLauncher(app, ad).handleAction(1);
        NotifyTask task = new NotifyTask();
        task.packageName = ad.pkgName;
        task.appName = ad.title;
        task.imageUrl = ad.listImageUrl;
        GridPrefs.saveShortcut(app, task);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ad.pkgName)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, GridPrefs.getAlreadyShowCount(app, 10002, ad.pkgName));
        SceneTestSupport.await("install report", () -> GridTestSupport.count("/grid/report", "\"event\":\"install\"") >= 1);
        SceneTestSupport.await("shortcut removal", () -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("com.android.launcher.action.UNINSTALL_SHORTCUT".equals(i.getAction())) {
                    return ad.title.equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                }
            }
            return false;
        });
    }
}
