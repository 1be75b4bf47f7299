/*
 * Applies data and configuration change messages to the SDK controller, dispatching on the
 * bundle's EventType ordinal. A serving-config change copies the policy and bridge config into the
 * controller's config, reloads the lifecycle, reconfigures the reporter and resets the session.
 * The other cases reload, reschedule, start a fetch or mark assets ready.
 */
package lornevia.theme;

import android.os.Bundle;
import android.os.Message;

import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;
import java.io.IOException;

public class DataHandler implements MessageHandler {

    private SdkController adContext = null;
    private SdkEnvironment config = null;

    public DataHandler(SdkController context, SdkEnvironment config) {
        this.adContext = context;
        this.config = config;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if(adContext.isShuttingDown()){
                return;        // NOP
            }

            Bundle data = msg.getData();
            EventType type = EventType.values()[data.getInt("type")];

            switch (type) {
                case DATA_ADLIST_CHANGED:
                    onAdListChanged(data);
                    break;

                case DATA_SERVING_CFG_CHANGED:
                    onServingConfigChanged(data);
                    break;

                case DATA_PH_CFG_CHANGED:
                    onPhConfigChanged();
                    break;

                case DATA_ASSET_READY:
                    onAssetReady();
                    break;

                case DATA_UNIT_RESOLVE_COMPLETE:
                    onUnitResolveComplete(data);
                    break;

                default:
                    break;
            }
        } catch (Throwable e) {
            ErrorReporter.report(adContext.getEventBus(), e);
        }
    }

    /**
     * Returns before touching the controller when the environment holds no serving config.
     */
    private void onServingConfigChanged(Bundle data) {
        ServingConfig config = this.config.getPolicy();

        if (config == null) {
            return;
        }

        AdConfig2 policy = config.getServingPolicy();
        adContext.getConfig().setPolicy(policy);

        MraidBridgeConfig bridgeConf = config.getBridgeConfig();
        adContext.getConfig().setBridgeConfig(bridgeConf);

        // Runs after policy and bridge config are set, so the reload sees the new values.
        adContext.getLifecycle().reloadConfig();

        // Mode 0 is Context.MODE_PRIVATE; this directory is given to the reporter as its cache
        // location.
        File cacheDir = adContext.getContext().getDir("I2WEVENTS", 0);
        adContext.getReporter().configure(adContext.getHandler(), config, cacheDir, this.config,
                this.config.isTrackingEnabled());
        // The session is reset only after the reporter has been configured.
        adContext.resetSession();
    }

    private void onPhConfigChanged() throws IOException {
        adContext.getLifecycle().reloadConfig();
        adContext.getLifecycle().reschedule(EventType.DATA_PH_CFG_CHANGED);
    }

    private void onAdListChanged(Bundle data) throws IOException {
        adContext.getLifecycle().reloadConfig();

        // Reschedules unless the flag is exactly 1; an absent key reads as 0, which still
        // reschedules.
        if (data.getInt("is_unit_resolved") != 1)
            adContext.getLifecycle().reschedule(EventType.DATA_ADLIST_CHANGED);
    }

    private void onUnitResolveComplete(Bundle data) throws IOException {
        adContext.getLifecycle().fetchForUnit((InternalRequestInfo)data.getParcelable("request_info"));
    }

    private void onAssetReady() {
        adContext.getLifecycle().setAssetReady(true);
    }
}
