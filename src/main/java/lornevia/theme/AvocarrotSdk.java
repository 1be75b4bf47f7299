package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The Avocarrot SDK's settings for this process: the app key, the mediation adapter that loads
 * through it, sandbox mode, the advertising-id options and the device details sent with requests.
 */
public class AvocarrotSdk {
    /**
     * Runs the SDK's background tasks (ad loads, advertising id).
     */
    static final Executor EXECUTOR = Executors.newFixedThreadPool(2);
    private static final String SDK_VERSION = "4.4.0";
    private static AvocarrotSdk instance;

    private final DeviceInfo controller;
    private String appKey;
    private String mediationAdapter;
    private boolean sandbox;
    private Boolean allowLimitedAdTracking;
    private String testDeviceId;

    private AvocarrotSdk(Context context) {
        controller = new DeviceInfo(context);
    }

    static synchronized AvocarrotSdk initialize(Context context) {
        if (instance == null) {
            instance = new AvocarrotSdk(context.getApplicationContext());
        }
        return instance;
    }

    static synchronized AvocarrotSdk getInstance() {
        return instance;
    }

    static String getSdkVersion() {
        return SDK_VERSION;
    }

    String getAppKey() {
        return appKey;
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    void setMediationAdapter(String adapter) {
        this.mediationAdapter = adapter;
    }

    boolean hasMediationAdapter() {
        return !TextUtils.isEmpty(mediationAdapter);
    }

    /**
     * Whether ads may be asked for when the user limits ad tracking, and the device to treat as a
     * test device.
     */
    void setDebugLogging(Boolean allowLimitedAdTracking, String testDeviceId) {
        this.allowLimitedAdTracking = allowLimitedAdTracking;
        this.testDeviceId = testDeviceId;
    }

    void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    boolean isSandbox() {
        return sandbox;
    }

    DeviceInfo getController() {
        return controller;
    }
}
