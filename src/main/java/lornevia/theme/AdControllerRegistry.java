/*
 * Maps ad ids to controllers in one static HashMap; registering an id again replaces its entry,
 * and lookup gives null for unregistered ids.
 */
package lornevia.theme;

import java.util.HashMap;
import java.util.Map;

public class AdControllerRegistry {
    private static Map<Integer, AdController> controllers = new HashMap<>();

    public static void register(int adId, AdController controller) {
        controllers.put(adId, controller);
    }

    public static AdController lookup(int adId) {
        return controllers.get(adId);
    }
}
