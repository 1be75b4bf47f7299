/*
 * Full-screen native ad card built on BaseCardView's inherited fields. The constructor calls b,
 * which first calls a; guarded by n, a inflates the layout once, sizes cover, shadow and media
 * views to screen width at a 1.9:1 ratio, and for ad types 2 and 10 shows an autoplaying media
 * view with an AdChoices badge instead of the cover. b then fills title, call to action, body and
 * images. c registers the click views with the ad data and then calls e.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.DuMediaView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class FullscreenCardView extends BaseCardView {
    private View layoutView;
    private DuMediaView mediaView;
    private ImageView imageShadow;
    private int mediaWidth;
    private int mediaHeight;

    private NativeAdData adData;

    /**
     * adData is kept in this class's own field for b; b runs from the constructor, so the card is
     * filled as soon as it is built.
     */
    public FullscreenCardView(Context context, NativeAdData adData) {
        super(context, adData);
        this.adData = adData;
        this.m = AdPlacement.FULLSCREEN;
        b();
    }

    @Override
    protected void a() {
        // n makes inflating and sizing run once, even if b is called again.
        if (!n) {
            // f shows the fullscreen placeholder while loading, for an empty URI and on failure; b
            // uses it for the icon.
            f = new ImageLoadOptionsBuilder()
                    .setImageOnLoading(AdDrawableRes.defualt_icon_fullscreen)
                    .setImageForEmptyUri(AdDrawableRes.defualt_icon_fullscreen)
                    .setImageOnFail(AdDrawableRes.defualt_icon_fullscreen)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDecodingOptions(new BitmapFactory.Options())
                    .setCacheInMemory(false)
                    .setCacheOnDisk(true)
                    .build();

            mediaWidth = a.getResources().getDisplayMetrics().widthPixels;
            // E.g. 1080 px wide gives 1080 / 1.9 = 568.4, truncated to 568 px high.
            mediaHeight = (int) (mediaWidth / 1.9);

            // Inflating with this as root attaches the layout and returns this, so both
            // findViewById styles below search the same tree.
            layoutView = inflate(a, AdLayoutRes.ad_fullscreen_card_layout, this);

            h = (TextView) layoutView.findViewById(AdViewIds.ad_title);
            i = (TextView) findViewById(AdViewIds.ad_desc);
            k = (ImageView) layoutView.findViewById(AdViewIds.ad_icon);
            j = (TextView) layoutView.findViewById(AdViewIds.ad_dl);
            l = (ImageView) layoutView.findViewById(AdViewIds.ad_image);

            imageShadow = (ImageView) layoutView.findViewById(AdViewIds.ad_image_shadow);
            mediaView = (DuMediaView) layoutView.findViewById(AdViewIds.du_media_view);

            // One LayoutParams object is shared by all three views, so they share one size and a
            // later change to it affects all three.
            ViewGroup.LayoutParams params = l.getLayoutParams();
            params.width = mediaWidth;
            params.height = mediaHeight;
            l.setLayoutParams(params);
            imageShadow.setLayoutParams(params);
            mediaView.setLayoutParams(params);

            n = true;

            // Cover image is made INVISIBLE rather than GONE, so it still holds its space under
            // the media view.
            if (c != null && (c.getAdType() == 2 || c.getAdType() == 10)) {
                l.setVisibility(View.INVISIBLE);
                mediaView.setVisibility(View.VISIBLE);
                mediaView.setDuAdData(c);
                mediaView.setAutoplay(true);

                layoutView.findViewById(AdViewIds.outer_ad_left_logo).setVisibility(View.GONE);
                layoutView.findViewById(AdViewIds.outer_ad_facebook_left_logo).setVisibility(View.VISIBLE);

                // The raw ad is cast to the Audience Network NativeAd, so for types 2 and 10 it
                // must be that class.
                AdChoicesView adChoicesView = new AdChoicesView(a, (NativeAd) c.getRawAd(), true);
                RelativeLayout.LayoutParams adChoicesLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Pins the badge to the top-right corner of the cover image.
                adChoicesLp.addRule(RelativeLayout.ALIGN_RIGHT, AdViewIds.ad_image);
                adChoicesLp.addRule(RelativeLayout.ALIGN_TOP, AdViewIds.ad_image);
                FrameLayout fl = new FrameLayout(a);
                fl.setLayoutParams(adChoicesLp);
                fl.addView(adChoicesView);
                RelativeLayout rl = (RelativeLayout) layoutView.findViewById(AdViewIds.ad_container);
                rl.addView(fl);
            }
        }
    }

    @Override
    protected void b() {

        a();
        h.setText(adData.getTitle());
        j.setText(adData.getCallToAction());
        i.setText(adData.getBody());
        e.displayImage(adData.getCoverImageUrl(), l, g);
        // The shadow view shows the same cover as l, except for media ads, where it is hidden.
        if (c.getAdType() == 2 || c.getAdType() == 10) {
            imageShadow.setVisibility(View.INVISIBLE);
        } else {
            e.displayImage(adData.getCoverImageUrl(), imageShadow, g);
        }
        // The icon uses f, with its placeholder; the cover and shadow use g.
        e.displayImage(adData.getIconUrl(), k, f);

    }

    @Override
    protected void a(View view) {

    }

    @Override
    public void c() {
        // Unless config asks for whole-view registration, clicks are bound to cover or media view,
        // icon, title, body and call to action.
        if (!OuterAdsConfig.isRegisterViewOnly(a)) {
            List<View> clickViews = new ArrayList<View>();
            if (c.getAdType() != 2 && c.getAdType() != 10) {
                clickViews.add(l);
            } else {
                clickViews.add(mediaView);
            }
            clickViews.add(k);
            clickViews.add(h);
            clickViews.add(i);
            clickViews.add(j);
            c.registerViewWithChildren(this, clickViews);
        } else {
            c.registerView(this);
        }
        // Runs after registration on both paths.
        e();
    }
}
