/*
 * Gives TrackingManager access to the host environment's lock, context, executor, in-flight flags,
 * policy and macro storage, and holds its own MacroConfig. After release, host is null, so every
 * method that reads host throws NullPointerException.
 */
package lornevia.theme;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class TrackingEnv {
    private SdkEnvironment host = null;
    private MacroConfig config = null;

    public TrackingEnv(SdkEnvironment host) {
        this.host = host;
    }
    
    public Object getLock() {
        return host.getSyncLock();
    }
    
    public Context getContext() {
        return host.getContext();
    }

    public File getTrackingDir() {
        // getDir creates the private "tracking" directory if needed; every pending request file
        // lives here.
        return getContext().getDir("tracking", Context.MODE_PRIVATE);
    }

    public ConcurrentHashMap<String, Boolean> getInFlightMap() {
        return host.getSessionFlags();
    }

    public String getFilePrefix() {
        // Used both to name new files and to filter the directory listing, so both sides must
        // agree.
        return "t_";
    }

    public ExecutorService getExecutor() {
        return host.getExecutorService();
    }

    public boolean isEnabled() {
        // Sending stops whenever the network is not connected.
        return NetworkType2.isConnected(host.getNetworkType());
    }

    public MacroConfig getConfig() {
        return config;
    }

    public void setConfig(MacroConfig config) {
        this.config = config;
    }

    public int getRetryCount() {
        ServingConfig policy = host.getPolicy();
        // Without a policy, each file gets a single attempt.
        return policy != null ? policy.getTrackingRetryCount() : 1;
    }

    public int getRetryDelay() {
        ServingConfig policy = host.getPolicy();
        // Default delay of 3000 when no policy is set.
        return policy != null ? policy.getTrackingRetryDelay() : 3000;
    }

    public RequestParams2 getMacroResolver() {
        return host.getStorage();
    }

    public void release() {
        host = null;

        if (config != null) {
            config.clear();
            config = null;
        }
    }

    public Map<String,String> getExtraHeaders() {
        return host.getExtraParams();
    }
}
