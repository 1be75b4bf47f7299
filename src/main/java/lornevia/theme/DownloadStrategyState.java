/*
 * Tracks a download strategy derived from the network type. It broadcasts a
 * DOWNLOAD_STRATEGY_CHANGED event whenever the network type changes.
 */
package lornevia.theme;

import android.os.Bundle;

public class DownloadStrategyState {
    public static int STRATEGY_OFFLINE = 0;
    public static int STRATEGY_WIFI = 1;
    public static int STRATEGY_FULL = 2;

    private int strategy = STRATEGY_OFFLINE;
    private int networkState = 0;
    private EventDispatcher eventSink = null;

    public DownloadStrategyState(EventDispatcher metrics) {
        this.eventSink = metrics;
    }

    public void updateNetwork(int networkType) {
        // Only a different network type recomputes and dispatches. The event fires even when the
        // strategy ends up the same, for example when moving between two connected non-wifi types.
        boolean changed = this.networkState != networkType;
        if (changed) {
            this.networkState = networkType;
            // No connection gives STRATEGY_OFFLINE (0), wifi gives STRATEGY_WIFI (1), and any
            // other connected type gives STRATEGY_FULL (2).
            this.strategy = !NetworkType2.isConnected(networkType) ? STRATEGY_OFFLINE : (NetworkType2.isWifi(networkType) ? STRATEGY_WIFI : STRATEGY_FULL);
            Bundle bundle = new Bundle();
            bundle.putInt("type", EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal());
            bundle.putInt("download_strategy", this.strategy);
            this.eventSink.dispatch(bundle);
        }
    }

    public int getStrategy() {
        return this.strategy;
    }
}
