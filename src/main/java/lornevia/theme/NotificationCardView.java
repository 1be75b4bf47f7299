/*
 * Builds the notification ad card, sized to the screen width minus margins and padding rather than
 * the full width. The constructor stores adData itself and calls b(), which runs a() once to
 * inflate and size the views. b() then sets the texts and passes the cover and icon URLs to e.a.
 * For ad types 2 and 10, a() shows an autoplaying DuMediaView in place of the image, swaps the
 * left logo views and adds an AdChoicesView at the right of the container. c() registers the card
 * with c and then calls e().
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.DuMediaView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知栏广告卡片View.
 */
public class NotificationCardView extends BaseCardView {

    /**
     * The class's own copy of the constructor argument. b() reads texts and URLs from it, while
     * a() and c() use the inherited c.
     */
    private NativeAdData adData;

    private View cardView;
    private DuMediaView mediaView;
    private int imageWidth;
    private int imageHeight;

    public NotificationCardView(Context context, NativeAdData adData) {
        super(context, adData);
        this.adData = adData;
        b();
    }

    @Override
    protected void a() {
        // n is set as soon as the sizes are applied, before the media branch, so a repeat call
        // returns before inflating again.
        if (n) {
            return;
        }

        // load icon and default icon
        f = new ImageLoadOptionsBuilder()
                .showImageOnLoading(AdDrawableRes.defualt_notification_icon)
                .showImageForEmptyUri(AdDrawableRes.defualt_notification_icon)
                .showImageOnFail(AdDrawableRes.defualt_notification_icon)
                .setBitmapConfig(Bitmap.Config.RGB_565).setDecodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false).cacheOnDisk(true).build();

        // The screen width minus twice notification_card_magin_boundry and twice
        // exit_card_padding. For example, 1080 px with 16 and 12 px gives 1080 - 32 - 24 = 1024
        // px, and 1024 / 1.9 truncates to a 538 px height.
        imageWidth = a.getResources().getDisplayMetrics().widthPixels
                - a.getResources().getDimensionPixelSize(AdDimenRes.notification_card_magin_boundry) * 2
                - a.getResources().getDimensionPixelSize(AdDimenRes.exit_card_padding) * 2;
        imageHeight = (int) (imageWidth / 1.9);

        cardView = inflate(a, AdLayoutRes.ad_notification_card_layout, this);
        mediaView = (DuMediaView) cardView.findViewById(AdViewIds.du_media_view);
        h = (TextView) cardView.findViewById(AdViewIds.ad_title);
        i = (TextView) findViewById(AdViewIds.ad_desc);
        k = (ImageView) cardView.findViewById(AdViewIds.ad_icon);
        j = (TextView) cardView.findViewById(AdViewIds.ad_dl);
        l = (ImageView) cardView.findViewById(AdViewIds.ad_image);

        // One params object sized imageWidth by imageHeight is shared by the still image l and the
        // media view, so both fill the same area.
        ViewGroup.LayoutParams iconParams = l.getLayoutParams();
        iconParams.width = imageWidth;
        iconParams.height = imageHeight;
        l.setLayoutParams(iconParams);
        mediaView.setLayoutParams(iconParams);
        n = true;

        // ad types 2 and 10 show the media view instead of the big image
        if (c != null && (c.getAdType() == 2 || c.getAdType() == 10)) {
            l.setVisibility(View.INVISIBLE);
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setDuAdData(c);
            mediaView.setAutoplay(true);

            // ad_container is a FrameLayout in this layout, so the AdChoicesView wrapper is placed
            // by gravity RIGHT rather than by relative rules.
            FrameLayout containerLayout = (FrameLayout) cardView.findViewById(AdViewIds.ad_container);
            cardView.findViewById(AdViewIds.outer_ad_left_logo).setVisibility(GONE);
            cardView.findViewById(AdViewIds.outer_ad_facebook_left_logo).setVisibility(VISIBLE);
            // The cast throws ClassCastException unless getRawAd() returns a NativeAd.
            AdChoicesView adChoicesView = new AdChoicesView(a, (NativeAd) c.getRawAd(), true);
            FrameLayout.LayoutParams adchoiceParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            adchoiceParam.gravity = Gravity.RIGHT;
            FrameLayout frameLayout = new FrameLayout(a);
            frameLayout.setLayoutParams(adchoiceParam);
            frameLayout.addView(adChoicesView);
            containerLayout.addView(frameLayout);
        }

    }

    @Override
    public void c() {
        // "facebook1" and "facebook" sources register the media view, k and j as children. Any
        // other source registers the whole card, and e() follows in both cases.
        if (TextUtils.equals(getSourceType(), "facebook1") || TextUtils.equals(getSourceType(), "facebook")) {
            List<View> list = new ArrayList<>();
            list.add(mediaView);
            list.add(k);
            list.add(j);
            c.registerViewWithChildren(this, list);
        } else {
            c.registerView(this);
        }
        e();
    }

    @Override
    protected void b() {
        // a() must run first so that h, i, j, k and l are assigned before the text and image calls
        // below.
        a();

        h.setText(adData.getTitle());
        j.setText(adData.getCallToAction());
        i.setText(adData.getBody());

        e.a(adData.getCoverImageUrl(), l, g);
        e.a(adData.getIconUrl(), k, f);
    }

    @Override
    protected void a(View view) {

    }
}
