/*
 * Holds one AdMob native ad of either kind; each constructor sets one field. It reads text and
 * image fields from whichever is set, checking the install ad first. Text getters turn
 * CharSequence into String by appending "". Image getters read the asset URIs the loader was asked
 * to return.
 */
package lornevia.theme;

import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

public class AdmobNativeAd {
	public NativeAppInstallAd installAd;
	public NativeContentAd contentAd;

	public AdmobNativeAd(NativeContentAd ad) {
		contentAd = ad;
	}

	public AdmobNativeAd(NativeAppInstallAd ad) {
		installAd = ad;
	}

	public boolean isInstallAd() {
		return installAd != null;
	}

	public boolean isContentAd() {
		return contentAd != null;
	}

	public String getHeadline() {
		if (isInstallAd()) {
			return installAd.getHeadline() + "";
		} else if (isContentAd()) {
			return contentAd.getHeadline() + "";
		} else {
			return null;
		}
	}

	public String getBody() {
		if (isInstallAd()) {
			// A null body becomes an empty string; with neither ad set, the result is null.
			return installAd.getBody() != null ? installAd.getBody() + "" : "";
		} else if (isContentAd()) {
			return contentAd.getBody() != null ? contentAd.getBody() + "" : "";
		} else {
			return null;
		}
	}

	public String getCallToAction() {
		if (isInstallAd()) {
			return installAd.getCallToAction() + "";
		} else if (isContentAd()) {
			return contentAd.getCallToAction() + "";
		} else {
			return null;
		}
	}

	// first image of the ad
	public String getImageUrl() {
		// Null when there are no images or the first image has no URI.
		String imgurl = null;
		NativeAd.Image img;
		if (isInstallAd()) {
			List<NativeAd.Image> imgs = installAd.getImages();
			if (imgs != null && imgs.size() > 0) {
				img = imgs.get(0);
				if (img.getUri() != null) imgurl = img.getUri().toString();
			}
		} else if (isContentAd()) {
			List<NativeAd.Image> imgs = contentAd.getImages();
			if (imgs != null && imgs.size() > 0) {
				img = imgs.get(0);
				if (img.getUri() != null) imgurl = img.getUri().toString();
			}
		}

		return imgurl;
	}

	public String getIconUrl() {
		String url = null;
		NativeAd.Image img;
		// Install ads use their icon with no fallback. Content ads use their logo and fall back to
		// the first image URL when the logo or its URI is missing.
		if (isInstallAd()) {
			img = installAd.getIcon();
			if (img != null && img.getUri() != null) {
				url = img.getUri().toString();
			}
		} else if (isContentAd()) {
			// it is possible there is no icon
			img = contentAd.getLogo();
			if (img != null) {
				Uri uri = img.getUri();
				if (uri != null) {
					url = uri.toString();
				}else{
					url = getImageUrl();
				}
			}else{
				url = getImageUrl();
			}
		}
		return url;
	}

	public float getStarRating() {
		// Only install ads carry a rating. Content ads, and install ads without a rating, get 4.5.
		if (isInstallAd()) {
			Double rating = installAd.getStarRating();
			if (rating != null)
				return (float) (rating.doubleValue() + 0.0);
		}

		return 4.5F;
	}

	public void destroy() {
		if (contentAd != null) {
			contentAd.destroy();
		}
		
		if (installAd != null) {
			installAd.destroy();
		}
	}
}
