/*
 * Listens for package-install broadcasts. When the added package is the hard-coded target package,
 * it asks the helper returned by MainActivity.getStartupHelper for the held activity to schedule
 * an update.
 */
package lornevia.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrilor.funnykeyboard.theme.MainActivity;

public class AppInstallReceiver extends BroadcastReceiver {

  final MainActivity activity;

  public AppInstallReceiver(MainActivity activity) {
    this.activity = activity;
    Logger.debugTagged(InstallFragment.class.getName(), " start receive app install broadcast");
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.debugTagged(InstallFragment.class.getName(), " received app install broadcast");
    // The receiver may get other actions; only ACTION_PACKAGE_ADDED is handled, and its data is a
    // package: URI whose scheme-specific part is the package name.
    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
      String packageName = intent.getData().getSchemeSpecificPart();
      if ("com.cyrilor.funnykeyboard".equals(packageName)) {
        MainActivity.getStartupHelper(activity).scheduleUpdate();
      }
    }
  }

}
