/*
 * Maps string scene keys to SceneryView subclasses so a caller can turn a key into the class to
 * show; the table is filled once in a static block and only read afterwards.
 */
package lornevia.theme;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SceneRegistry {

    /**
     * LinkedHashMap keeps the keys in insertion order; a repeated put would replace the earlier
     * class.
     */
    private static final Map<String, Class<? extends SceneryView>> sceneClasses = new LinkedHashMap<String, Class<? extends SceneryView>>();
    static {
        sceneClasses.put("scenery_battery_sharpdec", BatterySharpDecScenery.class);
        sceneClasses.put("scenery_charge", ChargeScenery.class);
        sceneClasses.put("scenery_memoryusage", MemoryScenery.class);
        sceneClasses.put("scenery_netsafe", NetSafeScene.class);
        sceneClasses.put("scenery_phonetemperture", PhoneTemperatureScene.class);
        sceneClasses.put("scenery_take_photo", TakePhotoScene.class);
        sceneClasses.put("scenery_uninstall", UninstallScene.class);
        sceneClasses.put("scenery_install", InstallScenery.class);
        sceneClasses.put("scenery_disk_usage", DiskUsageScenery.class);
        sceneClasses.put("scenery_switch_app", SwitchAppScenery.class);
        sceneClasses.put("scenery_flashlight", FlashlightScenery.class);
    }
    
    public static Class getSceneClass(String paramPref) {
        // Null or empty keys return null without a map lookup, and unknown keys also return null.
        return TextUtils.isEmpty(paramPref) ? null : sceneClasses.get(paramPref);
    }
  
}
