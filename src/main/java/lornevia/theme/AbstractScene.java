/*
 * Gates and records one kind of popup scene. canShow checks scene-level conditions in a fixed
 * order: the switch, the per-scene show count, the time since the last show, whether the
 * recommended app is installed, and a fallback when no cloud ad exists. show delegates display to
 * the subclass's showScene and, only on success, stores the count and time that those checks read
 * next time. Subclasses supply the scene name, which keys every stored counter, plus the
 * recommended packages and the display itself. When exit checking is on, a successful show also
 * either drops the app-exit listener or schedules a later exit check. show does not repeat
 * canShow's checks, so callers need to call canShow first.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class AbstractScene implements SceneryWindowChecker {

    /**
     * Read once when the class loads, so later changes to Logger's setting are not seen here.
     */
    static final boolean logEnabled = Logger.isEnabled();
    // 场景开关,默认为关闭
    public boolean enabled = false;
    // 总展示次数，默认为3
    public int totalShowNum = 3;
    // 弹窗间隔时间
    public long timeInterval = 21600000L;
    // 是否为高优先级场景
    public boolean highPriority = false;
    public boolean defaultEnabled = true;
    // 云端下发的推荐应用包名
    public String cloudPackage;

    @Override
    public boolean isWindowEnabled() {
        // Reports the priority flag, not the enabled switch; show() uses this on the exit scene to
        // decide whether the common gap applies.
        return highPriority;
    }

    // 只判断场景级别的参数
    public boolean canShow(Bundle extras){
        if (!enabled) {
            if (logEnabled) {
                Logger.i("ShellScene", getSceneName() + "：开关为关");
            }
            return false;
        }
        Context context = SceneryContext.getContext();
        if (!isShowCountOk(context, getSceneName())) {
            if (logEnabled) {
                Logger.i("ShellScene", getSceneName() + ": 展示次数过多");
            }
            return false;
        } else if (!isTimeIntervalOk(context, getSceneName())) {
            if (logEnabled) {
                Logger.i("ShellScene", getSceneName() + ": 展示过于频繁");
            }
            return false;
        } else if (NetworkUtil.isPackageInstalled(context, getRecommendPackage())) {
            if (logEnabled) {
                Logger.i("ShellScene", getSceneName() + ": recommend package " + getRecommendPackage() + " is installed");
            }
            return false;
        } else if (SceneryAdManager.getInstance().getAd(getRecommendPackage()) == null && NetworkUtil.isPackageInstalled(context, getDefaultRecommendPackage())) {
            if (logEnabled) {
                Logger.i("ShellScene", getSceneName() + ": 无云端广告，且默认推荐应用"+ getDefaultRecommendPackage() + "已经安装 ");
            }
            return false;
        } else {
            return true;
        }
    }

    public final boolean show(Bundle extras) {

        boolean isSuccess = showScene(extras);

        if (isSuccess) {

            if (logEnabled) {
                Logger.i("ShellScene", getSceneName() + ": handle scene ,show dialog success");
            }

            Context context = SceneryContext.getContext();
            // Counters move only after a successful display, so a failed showScene does not use up
            // the scene's quota or restart its interval.
            int showCount = SceneUtils.getShowCount(context, getSceneName());
            SceneUtils.setShowCount(context, getSceneName(), ++showCount);

            long now = System.currentTimeMillis();
            // This stored time is what isTimeIntervalOk measures from on the next canShow.
            SceneUtils.setShowTime(context, getSceneName(), now);

            if(NetworkUtil.isExitCheckEnabled()) {
                // Read after this show is stored above, so the counts include it.
                int totalShowCount = SceneUtils.getTotalShowCount(context);
                int totalConfig = SceneUtils.getTotalConfig(context);
                // Always reads the exit scene's own counter and limit, whichever scene just
                // showed.
                int singleShowCount = SceneUtils.getShowCount(context, "scenery_switch_app");
                int singleConfig = SceneUtils.getSingleConfig(context, "scenery_switch_app");

                // 弹窗间隔时间
                long warrantyAge = 0;
                // 获取所有场景的通用时间间隔
                SceneryWindowChecker windowEnable = SceneryRegistry.getInstance().getScene("scenery_switch_app");
                // If the exit scene is not registered or is high priority, the common gap is not
                // applied and warrantyAge stays 0 unless the branch below raises it.
                if (windowEnable != null && !windowEnable.isWindowEnabled()) {
                    warrantyAge = ShowRules.getInstance().getShowGap(context);
                    if (logEnabled) {
                        Logger.i("ShellScene", "退出应用检测非高优先级，获取通用时间间隔  showGap = " + warrantyAge);
                    }
                }

                // 如果是退出应用检测的场景 考虑私有时间间隔
                if (TextUtils.equals(getSceneName(), "scenery_switch_app")) {
                    // Takes the larger of the two gaps; for example, a common gap of 2 hours with
                    // the default 6-hour interval gives 6 hours.
                    warrantyAge = Math.max(warrantyAge, timeInterval);
                }

                // 已经弹窗totalConfig - 1次了，这次准备弹出最后一次
                if(totalShowCount == totalConfig){
                    if (logEnabled) {
                        Logger.i("ShellScene", "已达到最大总展示次数，取消应用退出检测, totalConfig = " + totalConfig);
                    }
                    AppMonitor.getInstance(context).clearListener();
                }
                // 此场景已经弹窗singleShowCount - 1次了，这次准备弹出最后一次
                else if(singleShowCount == singleConfig) {
                    if (logEnabled) {
                        Logger.i("ShellScene", "已达到场景展示次数，取消应用退出检测, singleConfig = " + singleConfig);
                    }
                    // 解除AppMonitor
                    AppMonitor.getInstance(context).clearListener();
                }

                // 间隔不少于一小时时注册应用退出检测
                else if(warrantyAge >= 3600000L){
                    // Exit detection is handed to a check scheduled at now plus the gap, and the
                    // live listener is dropped; a gap under one hour changes nothing.
                    AppMonitor.scheduleExitCheck(context, System.currentTimeMillis() + warrantyAge);
                    AppMonitor.getInstance(context).clearListener();
                }
            }
        }
        return isSuccess;
    }

    protected abstract String getDefaultRecommendPackage();

    protected abstract boolean showScene(Bundle extras);

    protected abstract String getRecommendPackage();

    public abstract String getSceneName();

    private boolean isShowCountOk(Context context, String scene) {
        int showCount = SceneUtils.getShowCount(context, scene);

        if (logEnabled) {
            Logger.d("ShellScene", "检测同一场景展示次数");
            Logger.d("ShellScene", "--------showCount = " + showCount);
            Logger.d("ShellScene", "--------mTotalShowNum = " + totalShowNum);
        }
        // Strict comparison: a stored count of 3 with the default limit of 3 returns false.
        return totalShowNum > showCount;
    }

    private boolean isTimeIntervalOk(Context context, String scene) {

        long lastScene = SceneUtils.getShowTime(context, scene);
        long now = System.currentTimeMillis();

        if (logEnabled){
            Logger.d("ShellScene", "检测同一场景展示时间间隔");
            Logger.d("ShellScene", "--------now = " + now);
            Logger.d("ShellScene", "--------lastShowTime = " + lastScene);
            // Whole hours for logging only; 21600000 / 3600000 = 6.
            Logger.d("ShellScene", "--------mTimeInterval(hour) = " + timeInterval/(3600000));
        }
        // With a 6-hour interval, a show 5 hours ago fails. A stored time that is not earlier than
        // now also fails, which blocks the scene until the clock passes it.
        return now > lastScene && (now - lastScene >= timeInterval);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTotalShowNum() {
        return totalShowNum;
    }

    /**
     * Debug output prefixed with the scene name; it does nothing when logging is off.
     */
    void log(String s){
        if(logEnabled){
            s = "----场景类型 "+getSceneName()+" " + s;
            Logger.d("ShellScene", s);
        }
    }

    String getCloudPackage() {
        return cloudPackage;
    }
}
