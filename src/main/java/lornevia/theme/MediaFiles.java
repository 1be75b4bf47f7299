package lornevia.theme;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * Whether an ad's remote asset files are in the SDK's asset folder. A status of 4 means the file
 * is there; 0 means it still has to be downloaded.
 */
public class MediaFiles {
    public static final int STATUS_MISSING = 0;
    public static final int STATUS_PRESENT = 4;

    private static String fileName(Asset asset) {
        if (asset instanceof VideoAdItem) {
            return ((VideoAdItem) asset).getFileName();
        } else if (asset instanceof ImageAdItem) {
            return ((ImageAdItem) asset).getFileName();
        } else if (asset instanceof RemoteFileAdItem) {
            return ((RemoteFileAdItem) asset).getFileName();
        } else if (asset instanceof TextFileAdItem) {
            return ((TextFileAdItem) asset).getFileName();
        }
        return null;
    }

    /** A local asset (text, inline data) counts as present. */
    public static int getStatus(Context context, Asset asset) {
        String name = fileName(asset);
        if (asset.isRemote() && name != null) {
            File file = new File(SdkStorage.getInstance(context).getCacheDir() + name);
            return file.isFile() && file.length() > 0 ? STATUS_PRESENT : STATUS_MISSING;
        }
        return STATUS_PRESENT;
    }

    /** True when every asset of the map is present; an empty or null map is. */
    public static boolean allPresent(Context context, Map<?, ?> assets) {
        if (assets != null) {
            for (Object value : assets.values()) {
                if (getStatus(context, (Asset) value) != STATUS_PRESENT) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isReady(Context context, Map<?, ?> mediaFiles) {
        return allPresent(context, mediaFiles);
    }
}
