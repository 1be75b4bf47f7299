package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Hands out the one image loader (LogTags), configured on first use, and the default display
 * options.
 */
public class ImageLoaderProvider {
    private static LogTags loader;
    private static ImageLoadOptions options;

    public static synchronized LogTags getInstance(Context context) {
        if (loader == null) {
            loader = new LogTags();
        }
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    public static LogTags getImageLoader(Context context) {
        return getInstance(context);
    }

    /** Memory and disk cached, RGB_565. */
    public static synchronized ImageLoadOptions getDefaultOptions() {
        if (options == null) {
            options = new ImageLoadOptionsBuilder().cacheInMemory(true).cacheOnDisk(true)
                    .setBitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return options;
    }

    public static ImageLoadOptions defaultOptions() {
        return getDefaultOptions();
    }

    public static ImageLoadOptions getDisplayOptions() {
        return getDefaultOptions();
    }
}
