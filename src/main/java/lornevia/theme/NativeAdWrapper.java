/*
 * Wraps either an app-install or a content ad from the Google Mobile Ads library and reads common
 * fields from whichever is set. Each constructor fills one field, and each getter checks the
 * install ad first, then the content ad. A getter returns null when the needed asset is absent.
 */
package lornevia.theme;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

public class NativeAdWrapper {
    public NativeContentAd contentAd;
    public NativeAppInstallAd installAd;
    public NativeAdWrapper(NativeContentAd ad) {
        this.contentAd = ad;
    }
    public NativeAdWrapper(NativeAppInstallAd ad) {
        this.installAd = ad;
    }
    public boolean hasInstallAd() {
        return installAd != null;
    }

    public boolean hasContentAd() {
        return contentAd != null;
    }

    public String getHeadline() {
        // A missing headline is returned as null.
        // The same applies to body and call to action.
        if (hasInstallAd())
            return textOrNull(installAd.getHeadline());
        if (hasContentAd())
            return textOrNull(contentAd.getHeadline());
        return null;
    }

    public String getBody() {
        if (hasInstallAd())
            return textOrNull(installAd.getBody());
        if (hasContentAd())
            return textOrNull(contentAd.getBody());
        return null;
    }

    public String getCallToAction() {
        if (hasInstallAd())
            return textOrNull(installAd.getCallToAction());
        if (hasContentAd())
            return textOrNull(contentAd.getCallToAction());
        return null;
    }

    /**
     * Converts the library's CharSequence text to a String, keeping null as null.
     */
    private static String textOrNull(CharSequence text) {
        return text == null ? null : text.toString();
    }
    /**
     * The first image in the list is used as the cover; an empty or null list gives null.
     */
    public String getImageUrl() {
        if (hasInstallAd()) {
            List<NativeAd.Image> images = installAd.getImages();
            if (images != null && images.size() > 0)
                return images.get(0).getUri().toString();
            return null;
        }
        if (hasContentAd()) {
            List<NativeAd.Image> images = contentAd.getImages();
            if (images != null && images.size() > 0)
                return images.get(0).getUri().toString();
            return null;
        }
        return null;
    }

    /**
     * Install ads use their icon. Content ads use their logo, falling back to their first image.
     */
    public String getIconUrl() {
        if (hasInstallAd()) {
            NativeAd.Image image = installAd.getIcon();
            if (image != null)
                return image.getUri().toString();
            return null;
        }
        if (hasContentAd()) {
            NativeAd.Image image = contentAd.getLogo();
            if (image != null)
                return image.getUri().toString();
            List<NativeAd.Image> images = contentAd.getImages();
            if (images != null && images.size() > 0)
                return images.get(0).getUri().toString();
        }
        return null;
    }
    /**
     * Only install ads give a rating here; a missing rating or a content ad yields the default
     * 4.5. Adding 0 unboxes the Double before the cast.
     */
    public float getStarRating() {
        if (hasInstallAd()) {
            Double rating = installAd.getStarRating();
            if (rating != null)
                return (float) (0 + rating);
        }
        return 4.5f;
    }
    /**
     * Destroys whichever underlying ad is set; on a wrapper holding neither it does nothing.
     */
    public void destroy() {
        if (contentAd != null)
            contentAd.destroy();
        if (installAd != null)
            installAd.destroy();
    }
}
