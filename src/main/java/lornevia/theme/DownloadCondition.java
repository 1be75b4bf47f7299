/*
 * Four named download conditions, plain constants with no fields or behaviour.
 */
package lornevia.theme;

public enum DownloadCondition
{
    DISABLED,
    WIFI_ONLY,
    CHARGING,
    HIGH_BATTERY_LEVEL
}
