package zzscratch;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent; import android.net.Uri;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner; import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
@RunWith(RobolectricTestRunner.class)
public class ScratchAppTest {
  @Test public void t() {
    for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < w.intentFilter.countActions(); i++) sb.append(w.intentFilter.getAction(i)).append(' ');
      for (int i = 0; i < w.intentFilter.countDataSchemes(); i++) sb.append("scheme:").append(w.intentFilter.getDataScheme(i)).append(' ');
      System.out.println("RCV " + w.broadcastReceiver.getClass().getName() + " " + sb);
    }
    Intent i = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:lornevia.theme.snowman"));
    System.out.println("Q " + RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(i, 0));
  }
}
