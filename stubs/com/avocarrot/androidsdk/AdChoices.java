/*
 * Stand-in of the Avocarrot SDK's AdChoices data (com.avocarrot.androidsdk.AdChoices) for this
 * project: the icon and the click url of an ad's AdChoices mark. Not the SDK's own code.
 */
package com.avocarrot.androidsdk;

import org.json.JSONObject;

public class AdChoices {

    private final String icon;
    private final String url;

    public AdChoices(JSONObject json) {
        this.icon = json.optString("icon", null);
        this.url = json.optString("url", null);
    }

    /** Icon url. */
    public String a() {
        return icon;
    }

    /** Click url. */
    public String b() {
        return url;
    }

    /** Whether the mark is shown: it has an icon. */
    public boolean c() {
        return icon != null && icon.length() > 0;
    }
}
