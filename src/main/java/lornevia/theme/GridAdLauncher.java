/*
 * Turns a click on one ad entry into an action. It first reports the click, then launches the app
 * if it is already installed; otherwise it opens an in-app detail page or a store link. The
 * constructor copies fields from the AdData. handleAction records the show type that
 * openGridActivity later passes when it starts either the pop activity or the recommend activity.
 * openStoreLink saves the ad data and tries the Play Store app by package; if that app is absent
 * or startActivity throws, it opens the link through RefluxUtils instead.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dl.shell.common.download.AdData;
import com.dl.shell.grid.view.GridPopActivity;
import com.dl.shell.grid.view.GridRemmendActivity;

public class GridAdLauncher {
  private AdData adData;
  private Context context;
  private String packageName;
  private int sourceType;
  private int showType;

  public AdData getAdData() {
    return adData;
  }

  private String adLink;
  private String adDescription;

  public GridAdLauncher(Context context, AdData adData) {
    this.packageName = adData.pkgName;
    this.context = context;
    this.sourceType = adData.sourceType;
    this.adData = adData;
    this.adDescription = this.adData.description;
    this.adLink = this.adData.link;
  }

  /**
   * Uses show type 1 and runs the full click path, so this call also reports a click.
   */
  public void showFallback() {
    showType = 1;
    handleAction(showType);
  }

  /**
   * 处理建议应用点击事件
   */
  public void handleAction(int type) {

    // Stored before any branch because openGridActivity forwards showType to whichever activity it
    // starts.
    showType = type;
    GridStatsReporter.reportGridEntryClick(adData);
    // An installed target short-circuits everything: the app is launched, and neither a detail
    // page nor a store link opens.
    if (NetworkUtil.isPackageInstalled(context, adData.pkgName)) {
      RefluxUtils.launchApp(context, adData.pkgName);
      return;
    }
    // 直接打开详情
    if (adData.directDetail && GridConfigHelper.isLocalDetailEnabled()) {
      openGridActivity();
      return;
    }
    // With an image URL present, a detail page is shown unless AdCache says to skip it for this
    // source type.
    if (!TextUtils.isEmpty(adData.imageUrl)
        && !AdCache.skipDetailPage(sourceType)) {
      openGridActivity();
      return;
    }
    // 否则就跳商店
    if ("usedefault".equals(adData.storeUrl)) {
      String source = AppUtils.getReferrer(context, "DEntry", "a");
      String url =
          "https://play.google.com/store/apps/details?id=" + adData.pkgName + "&referrer=" + source;
      openStoreLink(context, url);
    } else {
      openStoreLink(context, adData.storeUrl);
    }

  }

  private void openGridActivity() {

    // The pop activity is chosen when the source type calls for it or while a grid load is
    // pending; otherwise the recommend activity is started.
    if (AdCache.usePopPage(sourceType)
        || GridAdScheduler.gridLoadPending) {
      GridPopActivity.start(context, adData, showType);
    } else {
      GridRemmendActivity.start(context, adData, showType);
    }
  }

  private void openStoreLink(Context context, String link) {
    // Saved under the big-bitmap case name before any navigation, so this happens whether the
    // store app or the URL fallback ends up being used.
    GridPrefs.saveAddata(this.context,
        RecommendCase.RECOMMEND_CASE_BIGBITMAP.toString(), adData, "grid_icon");
    if (NetworkUtil.isPackageInstalled(context, "com.android.vending")) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the intent to the Play Store package limits resolution to that app; any
        // exception from startActivity drops through to the URL opener below.
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
        // The store open is reported only on this success path, just before returning.
        ReportSender
            .reportStoreOpen(context, adData.pkgName, adData.sourceType, adData.logId, adData.adId, "", adData.caseValue);
        return;
      } catch (Exception e) {
        // 跳转失败，使用外部浏览器
      }
    }
    // Reached when the store app is not installed or launching it threw.
    RefluxUtils.openUrl(context, link);
  }
}
