/*
 * Lazily created singleton that forwards reports to a StatsManager, obtained with the first
 * Context given and set to mode 0, and logs each report when logging is enabled. Install reports
 * are wrapped in a JSON object holding the package, scene id and entry, then sent as a JSON event.
 */
package lornevia.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneReporter {
	private static volatile SceneReporter instance = null;
	private StatsManager reportSink;
	private SceneReporter(Context paramContext){
		reportSink = StatsManager.getInstance(paramContext);
		reportSink.setMode(0);
	}

	/**
	 * Double-checked locking on a volatile field; once the instance exists, the Context passed on
	 * later calls is ignored.
	 */
	public static SceneReporter getInstance(Context paramContext) {
		if (instance == null) {
			synchronized (SceneReporter.class) {
				if (instance == null) {
					instance = new SceneReporter(paramContext);
				}
			}
		}
		return instance;
	}

	public void reportValue(String paramString1, String paramString2, Number paramNumber) {
		reportSink.reportValue(paramString1, paramString2, paramNumber);
		if (Logger.isEnabled())
			Logger.debug("ShellScene", "key = " + paramString1 + ", contentKey = " + paramString2 + ", contentValue = " + paramNumber);
	}

	public void reportJson(String paramString, JSONObject paramJSONObject) {
		// JSON reports go out as an event with 0 as the middle argument.
		reportSink.reportEvent(paramString, 0, paramJSONObject);
		if (Logger.isEnabled())
			Logger.debug("ShellScene", "key = " + paramString + ", data = " + paramJSONObject.toString());
	}

	public void reportInstall(String paramString1, int paramInt, String paramString2) {
		buildInstallReport("shell_scenery_sdk_install", paramString1, paramInt, paramString2);
	}

	/**
	 * A JSONException from put is caught and only logged, so the install report is dropped instead
	 * of being thrown to the caller.
	 */
	private void buildInstallReport(String paramString1, String paramString2, int paramInt, String paramString3) {
		try {
			JSONObject localJSONObject = new JSONObject();
			localJSONObject.put("adpkg", paramString2);
			localJSONObject.put("sid", paramInt);
			localJSONObject.put("entry", paramString3);
			// For example, package p, scene id 3 and entry e produce adpkg p, sid 3, entry e under
			// the key shell_scenery_sdk_install.
			reportJson(paramString1, localJSONObject);
		}catch (JSONException localJSONException){
			if (Logger.isEnabled())
				Logger.debug("ShellScene", "create report content failed.", localJSONException);
		}
	}
}
