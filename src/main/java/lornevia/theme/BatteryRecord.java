/*
 * Holds one battery reading, its percentage and the elapsedRealtime timestamp in milliseconds, for
 * BatterySharpDecScene's time window.
 */
package lornevia.theme;

class BatteryRecord{
    int percent;
    long timestamp;

    BatteryRecord(int percent, long timestamp){
        this.percent = percent;
        this.timestamp = timestamp;
    }
}
