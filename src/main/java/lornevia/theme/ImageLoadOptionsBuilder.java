package lornevia.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Builds ImageLoadOptions over universal-image-loader's DisplayImageOptions.Builder, under each
 * of the names its callers use.
 */
public class ImageLoadOptionsBuilder {
    private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

    public ImageLoadOptionsBuilder showImageOnLoading(int resId) {
        builder.showImageOnLoading(resId);
        return this;
    }

    public ImageLoadOptionsBuilder showImageForEmptyUri(int resId) {
        builder.showImageForEmptyUri(resId);
        return this;
    }

    public ImageLoadOptionsBuilder showImageOnFail(int resId) {
        builder.showImageOnFail(resId);
        return this;
    }

    public ImageLoadOptionsBuilder setBitmapConfig(Bitmap.Config config) {
        builder.bitmapConfig(config);
        return this;
    }

    public ImageLoadOptionsBuilder setDecodingOptions(BitmapFactory.Options options) {
        builder.decodingOptions(options);
        return this;
    }

    public ImageLoadOptionsBuilder cacheInMemory(boolean cache) {
        builder.cacheInMemory(cache);
        return this;
    }

    public ImageLoadOptionsBuilder cacheOnDisk(boolean cache) {
        builder.cacheOnDisk(cache);
        return this;
    }

    public ImageLoadOptionsBuilder showOnLoading(int resId) {
        return showImageOnLoading(resId);
    }

    public ImageLoadOptionsBuilder showOnEmptyUri(int resId) {
        return showImageForEmptyUri(resId);
    }

    public ImageLoadOptionsBuilder showOnFail(int resId) {
        return showImageOnFail(resId);
    }

    public ImageLoadOptionsBuilder setImageOnLoading(int resId) {
        return showImageOnLoading(resId);
    }

    public ImageLoadOptionsBuilder setImageForEmptyUri(int resId) {
        return showImageForEmptyUri(resId);
    }

    public ImageLoadOptionsBuilder setImageOnFail(int resId) {
        return showImageOnFail(resId);
    }

    public ImageLoadOptionsBuilder bitmapConfig(Bitmap.Config config) {
        return setBitmapConfig(config);
    }

    public ImageLoadOptionsBuilder decodingOptions(BitmapFactory.Options options) {
        return setDecodingOptions(options);
    }

    public ImageLoadOptionsBuilder setCacheInMemory(boolean cache) {
        return cacheInMemory(cache);
    }

    public ImageLoadOptionsBuilder setCacheOnDisk(boolean cache) {
        return cacheOnDisk(cache);
    }

    public ImageLoadOptions build() {
        return new ImageLoadOptions(builder.build());
    }
}
