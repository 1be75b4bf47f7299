/*
 * All three methods put the source type, action, package and current network type into the
 * payload, then add different extras. reportAction adds whether the package is installed,
 * reportActionWithSource adds a show type, and reportActionWithSourceAndState adds both a detail
 * type and a style. keyName picks the report key passed to PastaReportHelper.
 */
package lornevia.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one JSON payload per event and hands it to PastaReportHelper. A JSONException is logged in
 * debug builds and otherwise dropped.
 */
public class ReportHelper {

    /**
     * Read once at class load from GridAdScheduler and used for every network-type and install
     * lookup.
     */
    public static final Context appContext = GridAdScheduler.getContext();

    public static void reportAction(String keyName,String actionValue,int sourceType,String showPkgName) {
        try {
            JSONObject contentObj = new JSONObject();
            contentObj.put("k_s", sourceType);
            contentObj.put("action", actionValue);
            contentObj.put("k_r_p", showPkgName);
            contentObj.put("k_n", RefluxUtils.getNetworkType(appContext));
            // Install state is sampled when the report is built; GridAdLauncher reports its click
            // before acting, so clicking an already-installed app records true.
            contentObj.put("k_i", NetworkUtil.isPackageInstalled(appContext, showPkgName));
            PastaReportHelper.report(appContext, keyName, contentObj);
        } catch (JSONException e) {
            if (Logger.isDebug()) {
                Logger.debug("reportTag", "create report content failed.", e);
            }
        }
    }

    /**
     * Same payload as reportAction, but with the show type under "k_so_t" and no install flag.
     */
    public static void reportActionWithSource(String keyName,String actionValue,int sourceType,String showType,String showPkgName) {
        try {
            JSONObject contentObj = new JSONObject();
            contentObj.put("k_s", sourceType);
            contentObj.put("action", actionValue);
            contentObj.put("k_so_t", showType);
            contentObj.put("k_r_p", showPkgName);
            contentObj.put("k_n", RefluxUtils.getNetworkType(appContext));
            PastaReportHelper.report(appContext, keyName, contentObj);
        } catch (JSONException e) {
            if (Logger.isDebug()) {
                Logger.debug("reportTag", "create report content failed.", e);
            }
        }
    }

    /**
     * Callers pass styleType as either "half"/"full" or, for pop-page installs, the page type
     * itself.
     */
    public static void reportActionWithSourceAndState(String keyName,String actionValue,int sourceType,String detailType,String showPkgName,String styleType) {
        try {
            JSONObject contentObj = new JSONObject();
            contentObj.put("k_s", sourceType);
            contentObj.put("action", actionValue);
            contentObj.put("k_so_t", detailType);
            contentObj.put("k_r_p", showPkgName);
            contentObj.put("k_n", RefluxUtils.getNetworkType(appContext));
            contentObj.put("k_st_t", styleType);
            PastaReportHelper.report(appContext, keyName, contentObj);
        } catch (JSONException e) {
            if (Logger.isDebug()) {
                Logger.debug("reportTag", "create report content failed.", e);
            }
        }
    }


}
