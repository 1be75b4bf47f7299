/*
 * Mutable charge state and 0 to 100 battery level from DeviceInfo4.getBatteryInfo.
 */
package lornevia.theme;

public class BatteryInfo {
    // 充电状态
    public ChargeState state;
    // 电量 0~100 的整形数
    public int level;

    public BatteryInfo(ChargeState state, int level) {
        this.state = state;
        this.level = level;
    }
}
