/*
 * Static table from package names to integer versions, filled once when the class loads; the
 * getter hands out this same mutable map, so any caller's changes are shared.
 */
package lornevia.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * ClassName: PackageVersionMap Description: 第三方包名与版本号的对应表
 */
public class PackageVersionMap {
    private static Map<String, Integer> packageVersions = new HashMap<String, Integer>();

  static {
      packageVersions.put("com.meet.android", 18);
      packageVersions.put("com.duapps.recorder", 21);
  }

  public static Map<String, Integer> getPackageVersions() {
    return packageVersions;
  }
}
