package lornevia.theme;

import java.io.File;

/**
 * Run once at start-up: removes the partial downloads (".tmp" files) left in the SDK's asset
 * folder by a process that ended while downloading.
 */
public class CacheCleaner {
    private final AdContext adContext;
    private final AdRepository repository;

    public CacheCleaner(AdContext adContext, AdRepository repository) {
        this.adContext = adContext;
        this.repository = repository;
    }

    public void clean() {
        File dir = new File(SdkStorage.getInstance(adContext.getAppContext()).getCacheDir());
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".tmp") && !file.delete()) {
                Logger4.warn("cannot delete %s", file.getName());
            }
        }
    }
}
