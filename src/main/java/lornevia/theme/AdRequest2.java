package lornevia.theme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for count ads of a placement, with the device details the server targets by.
 * preloading marks a request that only fills the pool.
 */
public class AdRequest2 {
    final String placement;
    final int count;
    final boolean preloading;
    final DeviceInfo device;

    AdRequest2(String placement, int count, boolean preloading, DeviceInfo device) {
        this.placement = placement;
        this.count = count;
        this.preloading = preloading;
        this.device = device;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("placement", placement);
        json.put("count", count);
        json.put("preload", preloading);
        if (device != null) {
            json.put("os", device.getOsName());
            json.put("osVersion", device.getOsVersion());
            json.put("model", device.getModel());
            json.put("package", device.getPackageName());
            json.put("appVersion", device.getAppVersion());
            json.put("language", device.getLanguage());
            json.put("connectionType", device.getConnectionType());
            json.put("uuid", device.getUuid());
        }
        return json;
    }
}
