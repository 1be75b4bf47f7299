/*
 * Fetches the update-guide configuration from the server named by the shared static url and stores
 * it. pull builds a query string from the common parameters plus the module name. It then sends
 * the stored package and config timestamps through ConfigHttpClient. On a 200 reply it hands the
 * JSON "conf" object to applyConfig, which writes the new timestamp, the installed version code
 * and the "data" payload to storage. PullScheduler calls pull on its background thread.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPuller {
    private final ConfigHttpClient requester;
    /**
     * Shared by every instance and read at each pull; setEnvironment and UpdateGuideManager.start
     * both overwrite it, so the last writer wins.
     */
    public static String url = "http://common.updateguide.example/appLock/getConf";
    private final Context appContext;

    /**
     * Any value other than "prod", including null, selects the sandbox endpoint.
     */
    public static void setEnvironment(String env){
        if("prod".equals(env)){
            url = "http://common.updateguide.example/appLock/getConf";
        }else{
            url = "http://sandbox.updateguide.example:8124/upgrade/appLock/getConf";
        }
    }

    public ConfigPuller(Context context) {
        appContext = context.getApplicationContext();
        requester = new ConfigHttpClient(context);
    }

    /**
     * pull conf from server
     *
     * @return if pull successfully
     */
    public boolean pull() {
        UpdateLog.d("UpdateGuideAppsPuller", "start pull ");
        boolean ret = false;
        StringBuilder reqParams = new StringBuilder();
        reqParams.append(CommonParams.build(appContext));
        // The separator is added only when common parameters exist, so an empty prefix yields just
        // "module=updateguide".
        if (reqParams.length() != 0) {
            reqParams.append("&");
        }
        reqParams.append("module").append("=").append("updateguide");

        UpdateGuidePrefs prefs = UpdateGuidePrefs.getInstance();

        long confUtime = prefs.getConfUtime();
        // When the installed version code is above the one saved with the last applied config, the
        // stored timestamp is cleared and 0 is sent instead; e.g. installed 42 and saved 41 sends
        // conf_utime=0 and persists 0.
        if(GuideUtils.getVersionCode(appContext) > prefs.getConfVersionCode()) {
            confUtime = 0;
            prefs.setConfUtime(0L);
        }

        // args to be send to server
        List<NameValuePair> reqEntity = new ArrayList<NameValuePair>();
        reqEntity.add(new BasicNameValuePair("pkg_utime", String.valueOf(prefs
                .getPkgUtime())));
        reqEntity.add(new BasicNameValuePair("conf_utime", String
                .valueOf(confUtime)));

        PullResponse response = requester.request(url, reqEntity, reqParams.toString());
        if (response != null) {
            UpdateLog.d("UpdateGuideAppsPuller", "request reponse code:" + response.statusCode);
            // The result is true on 200 with a non-empty body, even if the JSON then fails to
            // parse, and on 304; a null response, any other status or an empty 200 body gives
            // false.
            if (HttpStatus.SC_OK == response.statusCode) {
                if (!TextUtils.isEmpty(response.body)) {
                    UpdateLog.d("UpdateGuideAppsPuller", "request result:" + response.body);
                    ret = true;
                    try {
                        JSONObject json = new JSONObject(response.body);
                        // A body without a "conf" object yields null here, which applyConfig
                        // ignores.
                        applyConfig(json.optJSONObject("conf"), prefs);
                    } catch (JSONException e) {
                    }

                }
            } else if (HttpStatus.SC_NOT_MODIFIED == response.statusCode) {
                ret = true;
            }
        }
        return ret;
    }

    private void applyConfig(JSONObject conf, UpdateGuidePrefs prefs) {
        if (conf != null) {
            UpdateLog.d("UpdateGuideAppsPuller", "conf:" + conf);
            // optLong gives 0 when "utime" is absent, which resets the timestamp the next pull
            // sends; the timestamp and version code are stored even when "data" is missing.
            prefs.setConfUtime(conf.optLong("utime"));
            prefs.setConfVersionCode(GuideUtils.getVersionCode(appContext));
            JSONObject data = conf.optJSONObject("data");
            if (data == null) {
                UpdateLog.e("UpdateGuideAppsPuller", "can not find data from conf");
            } else {
                AppsConfigStore.save(data.toString(), appContext);
            }
        }
    }
}
