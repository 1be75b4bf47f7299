/*
 * Mutable holder for everything an adapter's constructor reads: context, size, test flag, callback
 * handler and the two JSON extras, plus the SDK class name that subclasses pass to
 * ReflectionFactory. Fields stay unset until their setters run, and nothing here validates them. A
 * null extras object is only logged when CustomEventAdapter copies the extras.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;

import com.torrobex.sdk.CEAdSize;

import org.json.JSONObject;

public class CustomEventRequest {
    private Context context;
    private boolean testMode;
    private String className;
    private CEAdSize adSize;
    private JSONObject serverExtras;
    private JSONObject localExtras;
    /**
     * Handler on which the adapter posts LoadListener results. If it stays null, acquireRequest
     * returns false and no load result is delivered.
     */
    private Handler handler;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setLocalExtras(JSONObject localExtras) {
        this.localExtras = localExtras;
    }

    public JSONObject getLocalExtras() {
        return localExtras;
    }

    public void setServerExtras(JSONObject serverExtras) {
        this.serverExtras = serverExtras;
    }

    public JSONObject getServerExtras() {
        return serverExtras;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setAdSize(CEAdSize adSize) {
        this.adSize = adSize;
    }

    public CEAdSize getAdSize() {
        return adSize;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
