/*
 * Chooses which setup fragment to show for the companion package. createFragment derives the state
 * from the input-method state, and refreshFragment from whether the package is installed. Both
 * hand off to buildFragment, which first lets updateUpgradeState raise the state to UPDATE and
 * then maps the state to one fragment factory. installState is kept between calls and overwritten
 * by each one.
 */
package lornevia.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class ThemeStateManager {

  private final BaseActivity activity;

  private InstallState installState;

  public ThemeStateManager(BaseActivity activity) {
    this.activity = activity;
  }

  public HandlerFragment getFragment() {
    return createFragment(false);
  }

  public HandlerFragment createFragment(boolean isSwitchEnabled) {
    InputMethodManager imm =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    int imeState = InputMethodUtils.getImeState(activity, imm);
    // Code 0 maps to NOT_ENABLE, 1 to NOT_SWITCH and any other value to READY, so this path never
    // yields NOT_INSTALLED.
    if (imeState == 0) {
      installState = InstallState.NOT_ENABLE;
    } else if (imeState == 1) {
      installState = InstallState.NOT_SWITCH;
    } else {
      installState = InstallState.READY;
    }
    return buildFragment(isSwitchEnabled);
  }

  public HandlerFragment refreshFragment() {
    if (isAppInstalled(activity)) {
      installState = InstallState.READY;
    } else {
      installState = InstallState.NOT_INSTALLED;
    }
    clearPending();
    return buildFragment(false);
  }

  private void updateUpgradeState(){
    try {
      ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
      if (applicationInfo!=null){
        // getInt gives 0 when the key is absent, so without this meta-data no update is required.
        // With a minimum of 20 and an installed versionCode of 15, the state becomes UPDATE.
        int min_support_version = applicationInfo.metaData.getInt("min_support_version");
        int fk_versionCode = activity.getPackageManager().getPackageInfo("com.cyrilor.funnykeyboard", PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
        if (min_support_version>fk_versionCode){
          installState = InstallState.UPDATE;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      // A missing package lands here and leaves the state unchanged, which is how NOT_INSTALLED
      // from refreshFragment survives this step.
      e.printStackTrace();
    }

  }
  
  private void clearPending() {
  }
  
  private HandlerFragment buildFragment(boolean isSwitchEnabled) {
    updateUpgradeState();
    HandlerFragment fragment = null;
    // Every caller sets installState first and each enum value has a branch, so a null fragment is
    // not returned.
    if (installState == InstallState.NOT_INSTALLED) {
      fragment = InstallFragment.newInstallInstance();
    } else if(installState == InstallState.READY) {
      fragment = ApplyThemeFragment.newInstance();
    } else if(installState == InstallState.NOT_ENABLE) {
      fragment = EnableInputFragment.newEnableInstance();
    } else if(installState == InstallState.NOT_SWITCH) {
      fragment = isSwitchEnabled ? EnableInputFragment.newSwitchEnabledInstance() 
          : EnableInputFragment.newSwitchInstance();
    } else if(installState == InstallState.UPDATE) {
      fragment = InstallFragment.newUpdateInstance();
    }
    return fragment;
  }

  public boolean isAppInstalled(Context context) {
    boolean isInstalled = false;
    PackageManager manager = context.getPackageManager();
    List<PackageInfo> pkgList = manager.getInstalledPackages(0);
    // Linear scan of the full installed-package list that stops at the first match.
    for (int i = 0; i < pkgList.size(); i++) {
      PackageInfo pI = pkgList.get(i);
      if ("com.cyrilor.funnykeyboard".equals(pI.packageName)) {
        isInstalled = true;
        break;
      }
    }
    return isInstalled;
  }
}
