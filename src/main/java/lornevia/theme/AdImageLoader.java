package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads ad images into image views, through the in-memory AdImageCache.
 */
public class AdImageLoader {
    private static AdImageCache cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdImageLoader(Context context) {
        synchronized (AdImageLoader.class) {
            if (cache == null) {
                cache = new AdImageCache(context.getApplicationContext());
            }
        }
    }

    /**
     * Shows the cached image at once, else downloads it in the background first. A failed
     * download leaves the view as it is.
     */
    public void loadImage(final String url, final ImageView view) {
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        AvocarrotSdk.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection http = null;
                try {
                    http = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = http.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null) {
                        return;
                    }
                    cache.cacheBitmap(url, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    EventLogger.logWithThrowable(LogLevel.WARN, "Could not load image", e, "url", url);
                } finally {
                    if (http != null) {
                        http.disconnect();
                    }
                }
            }
        });
    }
}
