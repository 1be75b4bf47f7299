/*
 * Static helpers to open a store page with a referrer, to check whether a package is installed,
 * and to start a package's launcher activity. openMarket first targets the Play Store app with a
 * market URI, and falls back to a web store URL when the expected handler does not resolve. Every
 * start adds FLAG_ACTIVITY_NEW_TASK so that a non-Activity context works.
 */
package lornevia.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class AppLauncher {

  public static final boolean isMeizu = Build.BRAND.toUpperCase().equals("MEIZU");

  public static void openMarket(final Context activity, final String packageName) {
    openMarket(activity, packageName, "install_page");
  }

  public static void openMarket(final Context activity, final String packageName,
      String lable) {
    PackageManager pm = activity.getPackageManager();
    String referrer =
        ReferrerEncoder.encodeReferrer(activity, "lornevia.theme.goldenchristmas", lable);
    StringBuilder sb = new StringBuilder();
    sb.append("market://details?id=");
    sb.append(packageName);
    sb.append("&referrer=");
    sb.append(referrer);
    Uri uri = Uri.parse(sb.toString());

    Intent intent = new Intent(Intent.ACTION_VIEW);

    intent.setPackage("com.android.vending");
    intent.setData(uri);

    ComponentName componentName = intent.resolveActivity(pm);
    // If nothing resolves, or a different handler class does, the https URL is used and the
    // package restriction is dropped, so any app that handles the link can open it.
    if (componentName == null || (!"com.google.android.finsky.activities.LaunchUrlHandlerActivity"
        .equals(componentName.getClassName()))) {
      intent.setData(Uri.parse(
          String.format("https://play.google.com/store/apps/details?id=" + packageName)
              + "&referrer=" + referrer));
      intent.setPackage(null);
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static boolean isAppInstalled(Context context, String packageName) {
    boolean isInstalled = false;
    // A null or empty name returns false at once. A missing package throws NameNotFoundException,
    // which also leaves false.
    if (packageName == null || "".equals(packageName)) {
      return false;
    }
    try {
      if (context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
        isInstalled = true;
      }
    } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
    }
    return isInstalled;
  }

  public static void launchApp(Context context, String packageName) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    // Without a launch intent there is nothing to start, so the method returns quietly.
    if (intent == null) {
      return;
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    context.startActivity(intent);
  }
}
