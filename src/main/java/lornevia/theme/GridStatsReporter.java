/*
 * Reports show, click and install events for four surfaces: grid entry, detail page, desktop
 * shortcut and pop page. Each event goes to two sinks: a keyed JSON action through ReportHelper,
 * and a ReportSender call carrying the package, source type, log id, ad id, a style string and a
 * case value. Detail-page and pop-page events choose the case value by page type through
 * getCaseValue, and detail-page events also build a style key from the half or full layout.
 * Install events for those pages read the page type from GridPrefs instead of taking it as an
 * argument.
 */
package lornevia.theme;

import android.content.Context;

import com.dl.shell.common.download.AdData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid广告数据上报
 */
public class GridStatsReporter {

    /**
     * Resolved once when the class initializes, so GridAdScheduler must already hold a context by
     * then; a null value here would be kept for as long as the class is loaded.
     */
    public static final Context appContext = GridAdScheduler.getContext();
    /**
     * 桌面入口展示次数
     */
    public static void reportGridEntryShow(AdData mAdData) {
        // Action codes across this class are "sh", "cl" and "in"; grid-entry events send an empty
        // style and the ad's base caseValue.
        ReportHelper.reportAction("key_grid_entry","sh",mAdData.sourceType,mAdData.pkgName);
        ReportSender.reportShow(appContext, mAdData.pkgName, mAdData.sourceType, mAdData.logId, mAdData.adId, "", mAdData.caseValue);
    }
    /**
     * 桌面入口点击次数
     */
    public static void reportGridEntryClick(AdData mAdData) {
        ReportHelper.reportAction("key_grid_entry","cl",mAdData.sourceType,mAdData.pkgName);
        ReportSender.reportClick(appContext, mAdData.pkgName, mAdData.sourceType, mAdData.logId, mAdData.adId, "", mAdData.caseValue);
    }
    /**
     * 桌面入口安装次数
     */
    public static void reportGridEntryInstall(AdData mAdData) {
        ReportHelper.reportAction("key_grid_entry","in",mAdData.sourceType,mAdData.pkgName);
        ReportSender.reportInstall(appContext, mAdData.pkgName, mAdData.sourceType, mAdData.logId, mAdData.adId, "", mAdData.caseValue);
    }
    /**
     * 落地页展示次数
     */
    public static void reportDetailPageShow(AdData mAdData,String type) {
        // layoutType fills the action's style field, while styleType and caseValue go to
        // ReportSender.
        String layoutType = mAdData.isHalfScreen() ? "half" : "full";
        String styleType = buildStyleKey(mAdData, type);
        long caseValue = getCaseValue(mAdData, type);
        ReportHelper.reportActionWithSourceAndState("key_detail_page","sh",mAdData.sourceType,type,mAdData.pkgName,layoutType);
        ReportSender.reportShow(appContext, mAdData.pkgName, mAdData.sourceType, mAdData.logId, mAdData.adId, styleType, caseValue);
    }
    /**
     * 落地页点击次数
     */
    public static void reportDetailPageClick(AdData mAdData,String type) {
        String layoutType = mAdData.isHalfScreen() ? "half" : "full";
        String styleType = buildStyleKey(mAdData, type);
        long caseValue = getCaseValue(mAdData, type);
        ReportHelper.reportActionWithSourceAndState("key_detail_page","cl",mAdData.sourceType,type,mAdData.pkgName,layoutType);
        ReportSender.reportClick(appContext, mAdData.pkgName, mAdData.sourceType, mAdData.logId, mAdData.adId, styleType, caseValue);
    }
    /**
     * 推荐位落地页安装次数
     */
    public static void reportRecommendPageInstall(AdData mAdData) {
        // The page type comes from preferences under "recommend_page", so the install is
        // attributed to whatever type is stored there rather than to one passed in.
        String recommendPageType = GridPrefs.getSourceType(GridAdScheduler.getContext(), "recommend_page");
        String layoutType = mAdData.isHalfScreen() ? "half" : "full";
        String styleType = buildStyleKey(mAdData, recommendPageType);
        long caseValue = getCaseValue(mAdData, recommendPageType);
        ReportHelper.reportActionWithSourceAndState("key_detail_page","in",mAdData.sourceType,recommendPageType,mAdData.pkgName,layoutType);
        ReportSender.reportInstall(appContext, mAdData.pkgName, mAdData.sourceType, mAdData.logId, mAdData.adId, styleType, caseValue);
    }  
    /**
     * 桌面快捷方式展示次数
     */
    public static void reportDeskTopShow(int sourceType,String packageName) {
        ReportHelper.reportAction("key_desk_top","sh",sourceType,packageName);
        // Shortcut events have no ad record, so the log id and style are empty and the ad id and
        // case value are zero.
        ReportSender.reportShow(appContext, packageName, sourceType, "", 0, "", 0);
    }
    /**
     * 桌面快捷方式点击次数
     */
    public static void reportDeskTopClick(int sourceType,String packageName) {
        ReportHelper.reportAction("key_desk_top","cl",sourceType,packageName);
        ReportSender.reportClick(appContext, packageName, sourceType, "", 0, "", 0);
    }
    /**
     * 桌面快捷方式安装次数
     */
    public static void reportDeskTopInstall(int sourceType,String packageName) {
        ReportHelper.reportAction("key_desk_top","in",sourceType,packageName);
        ReportSender.reportInstall(appContext, packageName, sourceType, "", 0, "", 0);
    }
    /**
     * Chooses by type: the GIF case name selects gifCaseValue, the video case name selects
     * videoCaseValue, and any other type, including null, falls back to caseValue.
     */
    public static long getCaseValue(AdData addata, String type) {
        long x = 0;
        if (RecommendCase.RECOMMEND_CASE_GIF.toString().equals(type)) {
            x = addata.gifCaseValue;
        } else if (RecommendCase.RECOMMEND_CASE_VIDEO.toString().equals(type)) {
            x = addata.videoCaseValue;
        } else {
            x = addata.caseValue;
        }
        return x;
    }

    /**
     * Example: a half-screen ad with type "gif" gives "style:half_type:gif"; a null type yields
     * "style:half_type:null".
     */
    public static String buildStyleKey(AdData addata, String type) {
        String style = addata.isHalfScreen() ? "half" : "full";
        String styleKey = "style:" + style + "_type:" + type;
        return styleKey;
    }

    /**
     * Sends a status and message directly through PastaReportHelper rather than ReportHelper; on a
     * JSONException the stack trace is printed and the report is dropped.
     */
    public static void reportGridResult(int status,String errorStringMsg) {
        try {
            JSONObject contentObj = new JSONObject();
            contentObj.put("status", status);
            contentObj.put("msg", errorStringMsg);
            PastaReportHelper.report(appContext, "g_r_k_f", contentObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹窗页面展示
     */
    public static void reportPopPageShow(AdData data, String type) {
        // Pop-page events pass the raw type as ReportSender's style argument instead of a built
        // style key, and they use the action variant that has no layout field.
        long caseValue = getCaseValue(data, type);
        ReportHelper.reportActionWithSource("key_pop_page","sh",data.sourceType,type,data.pkgName);
        ReportSender.reportShow(appContext, data.pkgName, data.sourceType, data.logId, data.adId, type, caseValue);
    }
    /**
     * 弹窗页面点击
     */
    public static void reportPopPageClick(AdData data, String type) {
        long caseValue = getCaseValue(data, type);
        ReportHelper.reportActionWithSource("key_pop_page","cl",data.sourceType,type,data.pkgName);
        ReportSender.reportClick(appContext, data.pkgName, data.sourceType, data.logId, data.adId, type, caseValue);
    }
    /**
     * 弹窗页面安装
     */
    public static void reportPopPageInstall(AdData mAdData) {
        // The stored "pop_page" type fills the action's detail type and style fields and also
        // serves as ReportSender's style argument.
        String popPageType=GridPrefs.getSourceType(GridAdScheduler.getContext(),"pop_page");
        long caseValue = getCaseValue(mAdData, popPageType);
        ReportHelper.reportActionWithSourceAndState("key_pop_page","in",mAdData.sourceType,popPageType,mAdData.pkgName,popPageType);
        ReportSender.reportInstall(appContext, mAdData.pkgName, mAdData.sourceType, mAdData.logId, mAdData.adId, popPageType, caseValue);
    }
}
