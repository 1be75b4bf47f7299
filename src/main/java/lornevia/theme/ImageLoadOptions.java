package lornevia.theme;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options of an image load (universal-image-loader's DisplayImageOptions), built by
 * ImageLoadOptionsBuilder.
 */
public class ImageLoadOptions {
    final DisplayImageOptions options;

    ImageLoadOptions(DisplayImageOptions options) {
        this.options = options;
    }
}
