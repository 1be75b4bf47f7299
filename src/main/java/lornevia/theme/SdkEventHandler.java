package lornevia.theme;

import android.os.Bundle;
import android.os.Message;

import java.util.concurrent.ExecutorService;

/**
 * The SDK's own events on the controller's thread: SDK_INIT starts the reporter and brings the
 * configs and ads up to date, SDK_FINI and SDK_SHUT_DOWN stop the reporting (and the config
 * fetch), and ALLOW_TO_USE_IDFA, sent once consent is given, fetches the advertising id.
 */
public class SdkEventHandler implements MessageHandler {
    private final SdkController controller;
    private final AdContext adContext;
    private final SdkEnvironment env;
    private final ExecutorService executor;

    public SdkEventHandler(SdkController controller, AdContext adContext, SdkEnvironment env, ExecutorService executor) {
        this.controller = controller;
        this.adContext = adContext;
        this.env = env;
        this.executor = executor;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            Bundle data = msg.getData();
            switch (EventType.values()[data.getInt("type")]) {
                case SDK_INIT:
                    controller.startReporting();
                    controller.resetPrivacy();
                    break;
                case SDK_FINI:
                    controller.stopReporting();
                    break;
                case SDK_SHUT_DOWN:
                    controller.stopReporting();
                    controller.cancelPrivacyUpdate();
                    break;
                case ALLOW_TO_USE_IDFA:
                    adContext.getConsentManager().requestIdfa(controller.getHandler(), new AdvertisingIdFetcher(),
                            controller.getEventBus());
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            ErrorReporter.report(controller.getEventBus(), t);
        }
    }
}
