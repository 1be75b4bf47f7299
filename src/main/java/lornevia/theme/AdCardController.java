/*
 * Turns one native ad load into a system Notification for the listener. loadAd marks the
 * controller busy, sets a DuAdListener and starts the load. Interstitial results are handed
 * straight back as onSuccess(null, false). Otherwise the icon and cover image are fetched at the
 * same time, and each loader callback sets its flag and calls showNotification, which builds only
 * once both flags are true. ready goes back to true on error, on an interstitial, or after a
 * notification is built, so a loadAd made while one is running gets onError(-1).
 */
package lornevia.theme;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;

public class AdCardController {

    static final String TAG = AdCardController.class.getSimpleName();
    /**
     * Created lazily under the class lock; later getInstance calls get this same object and their
     * sid is ignored.
     */
    private static AdCardController instance;
    private DuNativeAd nativeAd;
    Context context;

    /**
     * Starts true so the first loadAd proceeds; false for the whole span of one load.
     */
    volatile boolean ready = true;

    /**
     * Each is set true however its image load ends (complete, failed or cancelled), so a failed
     * image still lets the notification be built.
     */
    volatile boolean iconLoaded;
    volatile boolean imageLoaded;

    NotificationAdListener listener;

    /**
     * Null after a failed or cancelled load; the icon then falls back to the bundled default and
     * the big image view is left as its layout defines.
     */
    Bitmap iconBitmap;
    Bitmap imageBitmap;

    /**
     * Disk cache only, RGB_565 decoding: 2 bytes a pixel instead of 4, e.g. a 1080x568 cover takes
     * about 1.2 MB rather than 2.4 MB.
     */
    ImageLoadOptions imageOptions = new ImageLoadOptionsBuilder()
            .setBitmapConfig(Bitmap.Config.RGB_565)
            .setDecodingOptions(new BitmapFactory.Options())
            .setCacheInMemory(false)
            .setCacheOnDisk(true)
            .build();

    private AdCardController(Context context, int sid) {
        this.context = context;
        nativeAd = new DuNativeAd(this.context, sid, 1);
    }

    /**
     * The application context is stored, so the singleton does not hold on to a shorter-lived
     * context such as an Activity.
     */
    public static AdCardController getInstance(Context context, int sid) {
        synchronized (AdCardController.class) {
            if (instance == null) {
                instance = new AdCardController(context.getApplicationContext(), sid);
            }
        }
        return instance;
    }

    /**
     * One listener at a time; a later call replaces it for any load still running.
     */
    public void setListener(NotificationAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // A load is already in flight: the caller gets -1 and nothing else changes.
        if (!ready) {
            if (listener != null) {
                listener.onError(-1);
            }
            return;
        }
        // Cleared before the listener is set and load is called, so a second call made meanwhile
        // is refused.
        ready = false;
        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd ad) {
                DxLogger.logDebug(TAG, "ADCardController DuNativeAd onAdLoaded");
                // An interstitial has nothing for a notification: it shows itself full screen, and
                // the listener hears onSuccess without a notification.
                if (AdCardFactory.isInterstitial(ad.getDuAdData())) {
                    // Restored before returning, because no image step follows to restore it.
                    ready = true;
                    ad.getDuAdData().registerView(null);
                    if (listener != null) {
                        listener.onSuccess(null, false);
                    }
                    return;
                }

                // Icon loads with no target size, only the shared options.
                ImageLoader3.getInstance(context).loadImage(ad.getIconUrl(), imageOptions, new ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Drops the previous ad's icon, so a failed load for this ad can't reuse
                        // it.
                        iconBitmap = null;
                        iconLoaded = false;
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {
                        iconLoaded = true;
                        showNotification();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        iconLoaded = true;
                        iconBitmap = loadedImage;
                        showNotification();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        iconLoaded = true;
                        showNotification();
                    }
                });

                // padding holds the big-image height dimension; e.g. a 1080 px wide screen and a
                // 256 px dimension give ImageSize(1080, 256).
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int padding = context.getResources().getDimensionPixelOffset(AdDimenRes.notification_big_image_height);
                ImageSize imageSize = new ImageSize(width, padding);

                ImageLoader3.getInstance(context).loadImage(ad.getImageUrl(), imageSize, imageOptions, new ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageBitmap = null;
                        imageLoaded = false;
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {
                        imageLoaded = true;
                        showNotification();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageLoaded = true;
                        imageBitmap = loadedImage;
                        showNotification();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageLoaded = true;
                        showNotification();
                    }
                });
            }

            @Override
            public void onError(DuNativeAd ad, AdError error) {
                // Restored so the next loadAd can run; the ad SDK's error code is passed on.
                ready = true;
                if (listener != null) {
                    listener.onError(error.getErrorCode());
                }
            }

            @Override
            public void onClick(DuNativeAd ad) {
            }
        });
        // Runs after the listener is in place, so no result can arrive before it is set.
        nativeAd.load();
    }

    /**
     * Called from all four callbacks of both loaders; the first to finish only logs.
     */
    void showNotification() {
        DxLogger.logDebug(TAG, "returnNotification isIconComplete : " + iconLoaded + ", isImageComplete : " + imageLoaded);
        // E.g. icon finishes first: iconLoaded true, imageLoaded false, nothing built; when the
        // cover finishes both are true and the notification is built.
        if (iconLoaded && imageLoaded) {
            boolean bigView = false;
            // Kept only when no expanded layout is attached; the expanded path replaces it with
            // the builder's output.
            Notification notification = new Notification();
            notification.tickerText = nativeAd.getTitle();

            NotificationBuilder builder = new NotificationBuilder(context);
            builder.setPriority(2);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), AdLayoutRes.ad_notification);
            remoteViews.setTextViewText(AdViewIds.ad_title, nativeAd.getTitle());
            remoteViews.setTextViewText(AdViewIds.ad_desc, nativeAd.getShortDesc());

            // The default drawable is cast to BitmapDrawable, so that resource must decode to a
            // bitmap.
            if (iconBitmap != null) {
                remoteViews.setImageViewBitmap(AdViewIds.ad_icon, iconBitmap);
            } else {
                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(AdDrawableRes
                        .defualt_notification_icon);
                Bitmap icon = drawable.getBitmap();
                remoteViews.setImageViewBitmap(AdViewIds.ad_icon, icon);
            }

            // bigContentView exists from API 16; channel types 2 and 10 get the plain layout only.
            if (Build.VERSION.SDK_INT >= 16 && nativeAd.getAdChannelType() != 2 && nativeAd.getAdChannelType() != 10) {
                RemoteViews remoteViewsBig = new RemoteViews(context.getPackageName(), AdLayoutRes
                        .ad_notification_big_image);
                remoteViewsBig.setTextViewText(AdViewIds.ad_title, nativeAd.getTitle());
                remoteViewsBig.setTextViewText(AdViewIds.ad_dl, nativeAd.getCallToAction());
                if (iconBitmap != null) {
                    remoteViewsBig.setImageViewBitmap(AdViewIds.ad_icon, iconBitmap);
                } else {
                    BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(AdDrawableRes
                            .defualt_notification_icon);
                    Bitmap icon = drawable.getBitmap();
                    remoteViewsBig.setImageViewBitmap(AdViewIds.ad_icon, icon);
                }

                if (imageBitmap != null) {
                    remoteViewsBig.setImageViewBitmap(AdViewIds.ad_image, imageBitmap);
                }

                // The built notification replaces the one above, so it takes the ticker along.
                notification = builder.setTicker(notification.tickerText).build();
                DxLogger.logDebug(TAG, "notification.bigContentView = remoteViewsBig");
                notification.bigContentView = remoteViewsBig;
                bigView = true;
            }

            // Set after the branch, so these fields land on whichever Notification object
            // survived.
            notification.contentView = remoteViews;
            notification.icon = AdDrawableRes.ad_notify_small;

            // Plain assignment: any flags the builder set are replaced by auto-cancel alone, so
            // tapping removes the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
            long[] vibrate = {0, 100, 200, 300};
            notification.vibrate = vibrate;

            // Set before the listener runs, so the listener may start another load.
            ready = true;

            if (listener != null) {
                DxLogger.logDebug(TAG, "mListener.onSuccess(notification1)");
                listener.onSuccess(notification, bigView);
            }
        }
    }

    /**
     * Builds a notification-placement card from the most recent ad data; null when the ad has none
     * yet.
     */
    public BaseCardView getCardView() {
        NativeAdData adData = nativeAd.getDuAdData();
        return adData != null ? AdCardFactory.createCard(context, AdPlacement.NOTIFICATION, adData) : null;
    }
}
