/*
 * Decides whether the home scene may show and, if it may, loads its launcher list and updates the
 * show counters. getHomeSceneData runs checkShowConditions first. The checks run in a fixed order,
 * and the first one that fails sends an ipc report with its own reason code and stops. The two
 * methods share state through GridPrefs: the start of the daily window, the count within that
 * window and the last show time. getHomeSceneData writes these values and the checks read them on
 * the next call.
 */
package lornevia.theme;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSceneController {
    private static HomeSceneController instance = null;
    private final Context context = GridAdScheduler.getContext();

    private HomeSceneController() {
    }

    /**
     * Creates the single instance lazily and takes the lock only while no instance exists yet.
     */
    public static HomeSceneController getInstance() {
        if (instance == null) {
            synchronized (HomeSceneController.class) {
                if (instance == null) {
                    instance = new HomeSceneController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when any check fails and otherwise the loaded list, which may itself be null or
     * empty; the counters change only for a non-empty list.
     */
    public List<GridAdLauncher> getHomeSceneData(int sid) {
        List<GridAdLauncher> mTempDatas = null;
        // 判断是否满足展示条件
        if (checkShowConditions()) {
            mTempDatas = AdCache.loadLaunchers(context, sid);
            Logger.debug("HomeSceneController", "mTempDatas.size = " + (mTempDatas == null ? "null" : mTempDatas.size()) + ", mTempDatas= " + mTempDatas);
            if (mTempDatas != null && mTempDatas.size() > 0) {
                long lastShowBegin = GridPrefs.getInnerPopBegin(context);
                int dayShowCount = 1;
                // A window older than one day (86,400,000 ms) restarts at the current time with a
                // count of 1; otherwise the count grows by one, for example from 2 to 3.
                if (System.currentTimeMillis() - lastShowBegin > 86400000) {
                    GridPrefs.recordInnerPopBegin(context);
                } else {
                    dayShowCount = GridPrefs.getInnerShowCount(context) + 1;
                }
                GridPrefs.setInnerShowCount(context, dayShowCount);
                // The interval check compares against the show time stored here on the next call.
                GridPrefs.recordInnerShowTime(context);
            } else {
                // Empty or missing data is reported, but the caller still gets the list exactly as
                // it was loaded.
                JSONObject params = new JSONObject();
                try {
                    params.put("pd_ipfk", "pd_ipld");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PastaReportHelper.report(GridAdScheduler.getContext(), "ipc", params);
            }
        }
        return mTempDatas;
    }

    private boolean checkShowConditions() {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        // Users of the organic type read the organic set of settings, and any other type reads the
        // general set.
        boolean isOrgType = AppContextHolder.getOrganicType().equals(OrganicType.ORGANIC) ? true : false;
        // 互推开关判定
        if (!HomeSceneConfig.isSceneEnabled(isOrgType)) {
            Logger.debug("HomeSceneController",
                    "isOrganic = " + isOrgType + ", home scene switch is off");
            JSONObject params = new JSONObject();
            try {
                params.put("pd_ipfk", "pd_ipso");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            PastaReportHelper.report(GridAdScheduler.getContext(), "ipc", params);
            return result;
        }

        // 保护时间判定
        int proTime = HomeSceneConfig.getProtectHours(isOrgType);
        Logger.debug("HomeSceneController", "getInstallationTime() = " + ElapsedTimeHelper.elapsedSinceStart()
                + " , proTime * DateUtils.HOUR_IN_MILLIS = " + (long) proTime * DateUtils.HOUR_IN_MILLIS);
        // An elapsed time of -1 skips this check. Otherwise, with 24 protect hours for example,
        // showing stays blocked until 86,400,000 ms have elapsed.
        if ( ElapsedTimeHelper.elapsedSinceStart() != -1 && (long) proTime * DateUtils.HOUR_IN_MILLIS > ElapsedTimeHelper
                .elapsedSinceStart()) {
            Logger.debug("HomeSceneController",
                    "isOrganic = " + isOrgType + " ,home scene in protect time, protime = " + proTime);
            JSONObject params = new JSONObject();
            try {
                params.put("pd_ipfk", "pd_ippt");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            PastaReportHelper.report(GridAdScheduler.getContext(), "ipc", params);
            return result;
        }

        // 展示限制判定
        int showLimit = HomeSceneConfig.getShowLimit(isOrgType);
        Logger.debug("HomeSceneController", "showLimit " + showLimit);
        // 超过一天后重置展示次数
        long lastShowBegin = GridPrefs.getInnerPopBegin(context);
        // Only the count is reset here; getHomeSceneData moves the window start forward once data
        // actually loads.
        if (currentTime - lastShowBegin > DateUtils.DAY_IN_MILLIS) {
            GridPrefs.setInnerShowCount(context, 0);
        }
        int showCount = GridPrefs.getInnerShowCount(context);
        Logger.debug("HomeSceneController", "showCount " + showCount);
        // A limit of 0 or less blocks every show; with a limit of 3, counts 0 to 2 pass.
        if (showLimit <= showCount) {
            Logger.debug("HomeSceneController", "isOrganic = " + isOrgType + " ,home scene in show limit, showLimit = "
                    + showLimit + " ,showCount = " + showCount);
            JSONObject params = new JSONObject();
            try {
                params.put("pd_ipfk", "pd_ipsl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PastaReportHelper.report(GridAdScheduler.getContext(), "ipc", params);
            return result;
        }

        // 间隔时间判定
        long intTime = (long) HomeSceneConfig.getIntervalMinutes(isOrgType) * 60000;
        Logger.debug("HomeSceneController", "intTime = " + intTime);
        long lastShowTime = GridPrefs.getInnerShowTime(context);
        // A stored show time at or after the current time does not block. With 30 minutes, a show
        // 10 minutes ago blocks, because 600,000 ms is less than 1,800,000 ms.
        if (currentTime - lastShowTime > 0 && currentTime - lastShowTime < intTime) {
            Logger.debug("HomeSceneController", "isOrganic = " + isOrgType + " , 间隔时间内");
            JSONObject params = new JSONObject();
            try {
                params.put("pd_ipfk", "pd_ipim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PastaReportHelper.report(GridAdScheduler.getContext(), "ipc", params);
            return result;
        }

        // 网络环境判定
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(context);
        if (!networkAvailable) {
            Logger.debug("HomeSceneController", "no net work");
            JSONObject params = new JSONObject();
            try {
                params.put("pd_ipfk", "pd_ipnn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PastaReportHelper.report(GridAdScheduler.getContext(), "ipc", params);
            return result;
        }

        result = true;
        return result;
    }
}
