package lornevia.theme;

public interface SceneListener {
    /**
     * Called with the secondary and the primary value of the loader.
     */
    void onValuesChanged(double installedPkgSize, double runningProcessMemorySize);

    /**
     * Called on the main thread with a newly built snapshot.
     *
     * @param result loaded data
     */
    void onDataLoaded(SceneSnapshot result);
}
