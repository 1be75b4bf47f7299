package lornevia.theme;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 场景注册管理类。
 */
public class SceneryRegistry {
    /**
     * Created lazily on the first getInstance call and kept for the process lifetime.
     */
    private static SceneryRegistry instance;
    private final Map<String, AbstractScene> scenes = new LinkedHashMap<String, AbstractScene>();

    private SceneryRegistry() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SceneryRegistry getInstance() {
        if (instance == null) {
            instance = new SceneryRegistry();
        }
        return instance;
    }

    public synchronized AbstractScene getScene(String name) {
        // A null or empty name yields null, just like an unknown name.
        return TextUtils.isEmpty(name) ? null : scenes.get(name);
    }

    /**
     * Put all the given scenes into the registry; a null or empty map clears it.
     *
     * @param scenes scenes keyed by name
     */
    public synchronized void putScenes(Map<String, AbstractScene> scenes) {
        if (scenes == null || scenes.isEmpty()) {
            this.scenes.clear();
            return;
        }
        // This merges rather than replaces: names absent from the given map stay registered, and
        // matching names are overwritten.
        this.scenes.putAll(scenes);
    }

    /**
     * Clear all the scenes from the registry.
     */
    public synchronized void clear() {
        scenes.clear();
    }
}
