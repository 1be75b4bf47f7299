package lornevia.theme;

import java.util.List;

/**
 * Snapshot of the loaded scene values.
 */
public class SceneSnapshot {
    private double secondary;
    private double primary;
    private boolean primaryOnly = false;
    private List<ScenePackage> packages;

    public SceneSnapshot(double installedPkgSize, double runningProcessMemorySize, boolean okCard, List<ScenePackage> activeScenePackages) {
        this.primary = installedPkgSize;
        this.secondary = runningProcessMemorySize;
        this.packages = activeScenePackages;
        this.primaryOnly = okCard;
    }

    /**
     * Get the primary value, plus the secondary one unless only the primary counts.
     *
     * @return the total
     */
    public int getTotal() {
        if (this.primaryOnly) {
            return (int) primary;
        } else {
            return (int) (secondary + primary);
        }
    }

    /**
     * The device temperature in degrees Celsius, which the primary value holds.
     */
    public int getTemperature() {
        return (int) primary;
    }

}
