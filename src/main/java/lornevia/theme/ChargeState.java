/*
 * Charge states; getBatteryInfo maps full to CHARGING and never yields UNKNOWN.
 */
package lornevia.theme;

public enum ChargeState {
        UNKNOWN,
        // 充电中
        CHARGING,
        // 未充电
        UNPLUGGED;
    }
