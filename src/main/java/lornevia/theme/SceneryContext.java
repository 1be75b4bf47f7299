package lornevia.theme;

import android.content.Context;

/**
 * Start of the scenery feature: keeps the application context and the scenery ad sid, and fills
 * the scene registry from the scenery config.
 */
public class SceneryContext {
    private static Context context;
    private static int sid;

    public static void init(Context ctx, int sceneSid) {
        context = ctx.getApplicationContext();
        sid = sceneSid;
        ServiceRegistry.getInstance().register(SceneValueProvider.class, new BatteryTemperatureProvider());
        SceneDataLoader.getInstance().init();
        SceneryRegistry.getInstance().putScenes(SceneUtils.loadScenes(context));
    }

    public static Context getContext() {
        return context;
    }

    public static int getSid() {
        return sid;
    }

    public static int getPlacementId() {
        return sid;
    }

    public static int getSceneId() {
        return sid;
    }
}
