package lornevia.theme;

import android.os.Bundle;
import android.os.Message;

/**
 * Network changes on the controller's thread: NETWORK_CHANGED records the network type (the
 * controller's state), updates the download strategy and tells the asset manager; a changed
 * download strategy lets the prefetcher fetch what is due.
 */
public class NetworkEventHandler implements MessageHandler {
    private final SdkController controller;

    public NetworkEventHandler(SdkController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (controller.isShuttingDown()) {
                return;
            }
            Bundle data = msg.getData();
            switch (EventType.values()[data.getInt("type")]) {
                case NETWORK_CHANGED:
                    int type = data.getInt("network_type");
                    controller.setState(type);
                    controller.getResourceLoader().updateNetwork(type);
                    controller.getLifecycle().refreshState();
                    controller.notifyNetworkChange();
                    break;
                case DOWNLOAD_STRATEGY_CHANGED:
                    controller.getLifecycle().reschedule(EventType.DOWNLOAD_STRATEGY_CHANGED);
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            ErrorReporter.report(controller.getEventBus(), t);
        }
    }
}
