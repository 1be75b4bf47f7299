/*
 * Static entry points for statistics: JSON and value reports go straight to the SceneReporter
 * singleton, and an install is reported twice, once through SceneReporter and once through
 * InstallReporter, with the current scene id.
 */
package lornevia.theme;

import android.content.Context;

import org.json.JSONObject;

public class ReportHelper2{
	public static void reportJson(Context paramContext, String paramString, JSONObject paramJSONObject)
	{
		SceneReporter.getInstance(paramContext).reportJson(paramString, paramJSONObject);
	}

	public static void reportValue(Context paramContext, String paramString1, String paramString2, Number paramNumber)
	{
		SceneReporter.getInstance(paramContext).reportValue(paramString1, paramString2, paramNumber);
	}

	public static void reportInstall2(Context paramContext, String paramString1, String paramString2)
	{
		// getSceneId returns SceneryContext's current scene id, whatever package name it is given.
		int sid = getSceneId(paramString1);
		if (Logger.isDebug())
			Logger.debug("ReportHelper", "reportInstall(Pasta and Mobula) :pkg = " + paramString1 + ",entry = " + paramString2 + ",sid = " + sid);
		// Both reporters receive the same package, scene id and entry.
		SceneReporter.getInstance(paramContext).reportInstall(paramString1, sid, paramString2);
		InstallReporter.reportInstall(paramContext, paramString1, sid, paramString2);
	}

	private static int getSceneId(String adPackageName){
		return SceneryContext.getSceneId();
	}
}
