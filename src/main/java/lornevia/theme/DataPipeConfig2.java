/*
 * Persists remote configuration for the theme item page, interstitial ads, the install page, the
 * recall page and the recall dialog, plus a raw recall notification string, in one private
 * SharedPreferences file. Each parse method reads a JSON string and writes every field through its
 * setter, using a fallback default for missing fields. The getters read the same keys with the
 * same defaults, so a field that never arrived reads the same as one that arrived with its default
 * value. Paired organic and non-organic switches are resolved by the isXxxEnabled methods. Writes
 * use apply(), so later reads through this preferences object see them at once.
 */
package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.cyrilor.funnykeyboard.theme.ThemeApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPipeConfig2 {
    private static final String TAG = DataPipeConfig2.class.getName();

    /**
     * Opened once when the class loads, so ThemeApplication.getInstance() must already return the
     * application before any method here runs.
     */
    private static SharedPreferences prefs = ThemeApplication.getInstance()
            .getSharedPreferences("data_pipe_config_sp", Context.MODE_PRIVATE);

    //theme item page
    public static void parseThemeItemData(String value) {
        try {
            // optBoolean and optLong return the given default for a missing or mistyped key, so
            // {"rti_sw":false} stores rti_sw=false, rti_org_sw=true and rti_pro_time=0; only an
            // unparseable string throws, and then nothing is written.
            JSONObject jsonObject = new JSONObject(value);
            Boolean rtiSw = jsonObject.optBoolean("rti_sw", true);
            Boolean rtiOrgSw = jsonObject.optBoolean("rti_org_sw", true);
            Long rtiProTime = jsonObject.optLong("rti_pro_time", 0);
            setRtiSw(rtiSw);
            setRtiOrgSw(rtiOrgSw);
            setRtiProTime(rtiProTime);
        } catch (Exception e) {
            Logger.debugTagged(TAG, "parse theme item data pipe failed, json value : " + value);
        }
    }

    private static boolean getRtiSw() {
        return prefs.getBoolean("rti_sw", true);
    }

    private static boolean getRtiOrgSw() {
        return prefs.getBoolean("rti_org_sw", true);
    }

    public static long getRtiProTime() {
        return prefs.getLong("rti_pro_time", 0);
    }

    /**
     * Organic users read rti_org_sw and all others rti_sw; both default to true, so the page stays
     * on until a config turns it off.
     */
    public static boolean isRtiEnabled(boolean isOrganic) {
        return isOrganic ? getRtiOrgSw() : getRtiSw();
    }

    public static void setRtiSw(boolean rtiSw) {
        prefs.edit().putBoolean("rti_sw", rtiSw).apply();
    }

    public static void setRtiOrgSw(boolean rtiOrgSw) {
        prefs.edit().putBoolean("rti_org_sw", rtiOrgSw).apply();
    }

    public static void setRtiProTime(long rtiProTime) {
        prefs.edit().putLong("rti_pro_time", rtiProTime).apply();
    }


    //interstitialAd
    public static void parseInterstitialAdData(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            Boolean atiSw = jsonObject.optBoolean("ati_sw", true);
            Boolean atiOrgSw = jsonObject.optBoolean("ati_org_sw", true);
            // The JSON field, the setter's key and the getter's key are all spelled ati_prot_time,
            // so a rename must change all three together.
            Long atiProtTime = jsonObject.optLong("ati_prot_time", 0);
            // A missing show limit falls back to 5, the same default getAtiShowLimit uses.
            Integer atiShowLimit = jsonObject.optInt("ati_show_limit", 5);
            setAtiSw(atiSw);
            setAtiOrgSw(atiOrgSw);
            setAtiProTime(atiProtTime);
            setAtiShowLimit(atiShowLimit);
        } catch (Exception e) {
            Logger.debugTagged(TAG, "parse interstitial ad data pipe failed, json value : " + value);
        }
    }

    private static boolean getAtiOrgSw() {
        return prefs.getBoolean("ati_org_sw", true);
    }

    private static boolean getAtiSw() {
        return prefs.getBoolean("ati_sw", true);
    }

    public static boolean isInterstitialEnabled(boolean isOrganic) {
        return isOrganic ? getAtiOrgSw() : getAtiSw();
    }

    public static long getAtiProTime() {
        return prefs.getLong("ati_prot_time", 0);
    }

    public static int getAtiShowLimit() {
        return prefs.getInt("ati_show_limit", 5);
    }

    public static void setAtiSw(boolean atiSw) {
        prefs.edit().putBoolean("ati_sw", atiSw).apply();
    }

    public static void setAtiOrgSw(boolean atiOrgSw) {
        prefs.edit().putBoolean("ati_org_sw", atiOrgSw).apply();
    }

    public static void setAtiProTime(long atiProTime) {
        prefs.edit().putLong("ati_prot_time", atiProTime).apply();
    }

    public static void setAtiShowLimit(int atiShowLimit) {
        prefs.edit().putInt("ati_show_limit", atiShowLimit).apply();
    }


    //install Page
    public static void parseInstallPageData(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            Boolean ikpSw = jsonObject.optBoolean("ikp_sw", true);
            Boolean ikpOrgSw = jsonObject.optBoolean("ikp_org_sw", true);
            // This section stores its protection time as an int, not a long, so getIkpProTime must
            // keep reading with getInt; SharedPreferences throws ClassCastException when a key is
            // read with a different type.
            Integer ikpProTime = jsonObject.optInt("ikp_pro_time", 0);
            Integer ikpShowLimit = jsonObject.optInt("ikp_show_limit", 5);
            setIkpSw(ikpSw);
            setIkpOrgSw(ikpOrgSw);
            setIkpProTime(ikpProTime);
            setIkpShowLimit(ikpShowLimit);
        } catch (Exception e) {
            Logger.debugTagged(TAG, "parse install page data pipe failed, json value : " + value);
        }
    }

    public static boolean getIkpSw() {
        return prefs.getBoolean("ikp_sw", true);
    }

    public static boolean getIkpOrgSw() {
        return prefs.getBoolean("ikp_org_sw", true);
    }

    public static int getIkpProTime() {
        return prefs.getInt("ikp_pro_time", 0);
    }

    public static boolean isInstallPageEnabled(boolean isOrganic) {
        return isOrganic ? getIkpOrgSw() : getIkpSw();
    }

    public static int getIkpShowLimit() {
        return prefs.getInt("ikp_show_limit", 5);
    }

    /**
     * The install page setters are private, so parseInstallPageData is the only writer of these
     * keys.
     */
    private static void setIkpSw(boolean ikpSw) {
        prefs.edit().putBoolean("ikp_sw", ikpSw).apply();
    }

    private static void setIkpOrgSw(boolean ikpOrgSw) {
        prefs.edit().putBoolean("ikp_org_sw", ikpOrgSw).apply();
    }

    private static void setIkpProTime(int ikpProTime) {
        prefs.edit().putInt("ikp_pro_time", ikpProTime).apply();
    }

    private static void setIkpShowLimit(int ikpShowLimit) {
        prefs.edit().putInt("ikp_show_limit", ikpShowLimit).apply();
    }


    //Recall Page
    public static void parseRecallPageData(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            boolean ikrSw = jsonObject.optBoolean("ikr_sw", true);
            boolean ikrOrgSw = jsonObject.optBoolean("ikr_org_sw", true);
            long ikrProTime = jsonObject.optLong("ikr_pro_time", 0);
            int ikrShowLimit = jsonObject.optInt("ikr_show_limit", 5);
            setRecallPageSw(ikrSw);
            setRecallPageOrgSw(ikrOrgSw);
            setRecallPageProTime(ikrProTime);
            setRecallPageShowLimit(ikrShowLimit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the keys directly, with true as the default for both audiences.
     */
    public static boolean isRecallPageEnabled(boolean isOrganic) {
        return isOrganic ? prefs.getBoolean("ikr_org_sw", true) : prefs.getBoolean("ikr_sw", true);
    }

    public static long getRecallPageProTime() {
        return prefs.getLong("ikr_pro_time", 0);
    }

    public static int getRecallPageShowLimit() {
        return prefs.getInt("ikr_show_limit", 5);
    }

    private static void setRecallPageSw(boolean ikrSw) {
        prefs.edit().putBoolean("ikr_sw", ikrSw).apply();
    }

    private static void setRecallPageOrgSw(boolean ikrOrgSw) {
        prefs.edit().putBoolean("ikr_org_sw", ikrOrgSw).apply();
    }

    private static void setRecallPageProTime(long ikrProTime) {
        prefs.edit().putLong("ikr_pro_time", ikrProTime).apply();
    }

    private static void setRecallPageShowLimit(int ikrShowLimit) {
        prefs.edit().putInt("ikr_show_limit", ikrShowLimit).apply();
    }

    //Recall Dialog
    public static void parseRecallDialogData(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            // This switch defaults to false here and in getRecallDialogSwitch, so the dialog stays
            // off until a config enables it.
            boolean recallDialogEnabled = jsonObject.optBoolean("recall_dialog_switch", false);
            setRecallDialogSwitch(recallDialogEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static void setRecallDialogSwitch(boolean recallDialogEnabled) {
        prefs.edit().putBoolean("recall_dialog_switch", recallDialogEnabled).apply();
    }

    public static boolean getRecallDialogSwitch() {
        return prefs.getBoolean("recall_dialog_switch", false);
    }

    //Recall Notification
    public static void saveRecallNotificationModel(String text) {
        // The JSON is stored unparsed and is only decoded when loadRecallNotificationModel runs.
        prefs.edit().putString("RecallNotificationModel", text).apply();
    }

    public static RecallNotificationModel loadRecallNotificationModel(){
        String json = prefs.getString("RecallNotificationModel", "");
        // Gson returns null for an empty string, so callers get null when nothing has been saved;
        // a malformed string makes fromJson throw.
        RecallNotificationModel model = new Gson().fromJson(json, RecallNotificationModel.class);
        return model;
    }

    // Stores a raw value under the given key
    public static void putString2(String placement, String jsonStr) {
        // The caller chooses the key, so it shares one namespace with the fixed keys above;
        // RepeatFetchConfig.startSync stores its message here.
        prefs.edit().putString(placement, jsonStr).apply();
    }
}
