/*
 * Gson target for the recall notification config; keys missing from the JSON keep the defaults:
 * off, 2 and 6.
 */
package lornevia.theme;

import com.google.gson.annotations.SerializedName;

public class RecallNotificationModel {

    @SerializedName("switch")
    public boolean switchOn = false;

    @SerializedName("limit")
    public int limit = 2;

    @SerializedName("interval")
    public int interval = 6;

}
