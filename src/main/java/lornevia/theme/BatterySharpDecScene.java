/*
 * Detects a sharp battery drop and then shows a recommendation window. Each canShow call feeds the
 * current percentage from extras into a time-ordered list of readings. The scene qualifies only
 * when some reading from the last windowMinutes is at least dropPercent above the current one and
 * the base-class conditions also pass. The drop check runs first and always updates the list, so
 * readings advance even when the base conditions reject. Display goes through SceneryWindowManager
 * with a bundle naming this scene and its recommended and cloud packages.
 */
package lornevia.theme;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.LinkedList;

public class BatterySharpDecScene extends AbstractScene {

    /**
     * By default, a drop of 3 percent within 10 minutes counts as sharp.
     */
    public int dropPercent = 3;
    public int windowMinutes = 10;

    /**
     * Oldest reading first. Timestamps come from elapsedRealtime, so wall-clock changes do not
     * shift the window. The list is kept only in memory.
     */
    private LinkedList<BatteryRecord> records = new LinkedList<BatteryRecord>();

    @Override
    public boolean canShow(Bundle extras) {
        // The short-circuit order makes the drop check, with its side effect on the readings, run
        // before the base-class checks on every call.
        return checkBatteryDrop(extras) && super.canShow(extras);
    }

    @Override
    public String getSceneName() {
        return "scenery_battery_sharpdec";
    }

    @Override
    protected String getDefaultRecommendPackage(){
        return "com.daldato.dxbs";
    }

    @Override
    protected String getRecommendPackage() {
        // A non-empty cloud package overrides the default recommendation.
        return TextUtils.isEmpty(cloudPackage) ? "com.daldato.dxbs" : cloudPackage;
    }

    @Override
    protected boolean showScene(Bundle extras) {

        // Returning false here leaves the base class's show counters untouched.
        boolean enabled = SceneryWindowManager.getInstance(SceneryContext.getContext()).isEnabled();
        if (!enabled) {
            if (Logger.isEnabled())
                Logger.d("ShellScene", getSceneName() + " Scenery window is not enable");
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putString("scenery_extra_name", getSceneName());
        bundle.putString("scenery_extra_entry", "BatterySharpDecEntry");
        bundle.putString("scenery_extra_recommend_package", getRecommendPackage());
        bundle.putString("scenery_extra_recommend_clound_package", getCloudPackage());
        SceneryWindowManager.getInstance(SceneryContext.getContext()).show(bundle);
        return true;
    }

    private boolean checkBatteryDrop(Bundle extras) {
        // A missing key reads as 0 percent.
        int l = extras.getInt("battery_info_percent_key", 0);
        if(logEnabled){
            log("当前电量"+l+", 已记录次数"+records.size());
        }
        boolean batteryReady = false;
        if (records.isEmpty()) {
            log("首次判断，只记录电量");
            records.add(new BatteryRecord(l, SystemClock.elapsedRealtime()));
        } else {
            int current = l;
            // An unchanged level is neither compared nor stored, so the older record keeps its
            // timestamp.
            if (current == records.getLast().percent) {
                log("当前电量和最近一次记录相等，不做判断");
            } else {
                long now = SystemClock.elapsedRealtime();
                int min = windowMinutes;
                int percent = dropPercent;

                // Pruning comes before comparing, so only readings inside the window can trigger.
                prepareRecordList(now, min);

                BatteryRecord old = null;

                for (BatteryRecord record : records) {
                    old = record;
                    // For example, with readings of 80 (4 minutes ago) and 78, a current value of
                    // 77 and dropPercent 3, 80 - 77 = 3 triggers. A rising level gives a negative
                    // difference and never triggers.
                    if (old.percent - current >= percent) {
                        batteryReady = true;
                        break;
                    }
                }

                if (batteryReady) {
                    if (logEnabled) {
                        log("配置电量：" + percent + ",电量条件满足");
                    }
                    // Clearing the list stops the same drop from triggering again; the current
                    // reading, added below, becomes the new baseline.
                    records.clear();
                }

                records.add(new BatteryRecord(current, now));
            }
        }
        return batteryReady;
    }

    // 移除超出统计时间窗口的记录
    private void prepareRecordList(long now, int min) {
        while (!records.isEmpty()) {
            BatteryRecord first = records.getFirst();
            // Multiplied as a long: 10 minutes gives 600000 ms. Only records strictly older than
            // the window are removed, and the scan stops at the first one still inside it.
            if (now - first.timestamp > min * 60000L) {
                records.removeFirst();
            } else {
                break;
            }
        }
    }
}
