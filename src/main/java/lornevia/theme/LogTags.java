package lornevia.theme;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * The image loader instance the grid and outer-ad views hold: universal-image-loader's ImageLoader
 * (its TAG is the log tag Logger5 uses), taking this package's options and listener types.
 * ImageLoaderProvider.getInstance hands it out, configured.
 */
public class LogTags extends ImageLoader {

    LogTags() {
    }

    public void loadImage(String uri, ImageLoadOptions options, ImageLoadListener listener) {
        loadImage(uri, unwrap(options), listener);
    }

    public void loadImage(String uri, ImageSize size, ImageLoadOptions options, ImageLoadListener listener) {
        loadImage(uri, size, unwrap(options), listener);
    }

    /** Loads into the listener only; there is no view to show it in. */
    public void displayImage(String uri, ImageLoadOptions options, ImageLoadListener listener) {
        loadImage(uri, unwrap(options), listener);
    }

    public void loadImage(String uri, ImageView view, ImageLoadOptions options) {
        displayImage(uri, view, unwrap(options));
    }

    /** The names the outer-ad cards use for loadImage(uri, view, options). */
    public void a(String uri, ImageView view, ImageLoadOptions options) {
        displayImage(uri, view, unwrap(options));
    }

    public void displayImage(String uri, ImageView view, ImageLoadOptions options) {
        displayImage(uri, view, unwrap(options));
    }

    /** Frees the decoded bitmaps held in memory. */
    public void release() {
        clearMemoryCache();
    }

    private static DisplayImageOptions unwrap(ImageLoadOptions options) {
        return options == null ? null : options.options;
    }
}
