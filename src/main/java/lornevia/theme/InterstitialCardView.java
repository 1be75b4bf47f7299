/*
 * Builds the interstitial ad card from a NativeAdData. The constructor calls b(), which runs a()
 * once to inflate the layout and find the views. b() then sets the title, call-to-action and body,
 * and hands the cover and icon URLs to e.a with the option objects g and f. For ad types 2 and 10,
 * a() swaps the still image for an autoplaying DuMediaView and adds an AdChoicesView under the
 * rect label. c() registers the card with c, and setCloseViewOnClickListener wires the close icon.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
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

/**
 * 插页广告卡片View
 */
public class InterstitialCardView extends BaseCardView {

    private View cardView;
    private int screenWidth;
    private int imageHeight;
    private DuMediaView mediaView;
    private ImageView closeView;

    public InterstitialCardView(Context context, NativeAdData adData) {
        super(context, adData);
        b();
        // m is assigned only after b() returns, so code run inside b() still sees the value left
        // by the base constructor.
        m = AdPlacement.INTERSTITIAL;
    }

    @Override
    protected void a() {
        // n makes inflation one-shot: it is set only at the end, so a repeat call returns before
        // inflating the layout again.
        if (n) {
            return;
        }

        // load icon and default icon
        f = new ImageLoadOptionsBuilder().showImageOnLoading(AdDrawableRes.defualt_icon_fullscreen)
                .showImageForEmptyUri(AdDrawableRes.defualt_icon_fullscreen)
                .showImageOnFail(AdDrawableRes.defualt_icon_fullscreen)
                .setBitmapConfig(Bitmap.Config.RGB_565).setDecodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false).cacheOnDisk(true).build();

        screenWidth = a.getResources().getDisplayMetrics().widthPixels;
        // The cast truncates: a 720 px screen gives 720 / 1.9 = 378.9, so 378 px.
        imageHeight = (int) (screenWidth / 1.9);

        // inflate view
        cardView = inflate(a, AdLayoutRes.ad_interstitial_card_layout, this);
        h = (TextView) cardView.findViewById(AdViewIds.ad_title);
        i = (TextView) findViewById(AdViewIds.ad_desc);
        k = (ImageView) cardView.findViewById(AdViewIds.ad_icon);
        j = (TextView) cardView.findViewById(AdViewIds.ad_dl);
        closeView = (ImageView) cardView.findViewById(AdViewIds.ad_close);
        mediaView = (DuMediaView) cardView.findViewById(AdViewIds.du_media_view);
        l = (ImageView) cardView.findViewById(AdViewIds.ad_image);

        // The same params object, screenWidth by imageHeight, sizes both the still image l and the
        // media view, so either fills the same area.
        ViewGroup.LayoutParams iconParams = l.getLayoutParams();
        iconParams.width = screenWidth;
        iconParams.height = imageHeight;
        l.setLayoutParams(iconParams);
        mediaView.setLayoutParams(iconParams);

        // ad types 2 and 10 show the media view instead of the big image
        if (c != null && (c.getAdType() == 2 || c.getAdType() == 10)) {
            l.setVisibility(View.INVISIBLE);
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setDuAdData(c);
            mediaView.setAutoplay(true);

            // The rect label must be visible, because the AdChoicesView wrapper below is placed
            // BELOW ad_label_rect.
            cardView.findViewById(AdViewIds.ad_label_triangle).setVisibility(View.GONE);
            cardView.findViewById(AdViewIds.ad_label_rect).setVisibility(View.VISIBLE);
            // The cast throws ClassCastException unless getRawAd() returns a NativeAd.
            AdChoicesView adChoicesView = new AdChoicesView(a, (NativeAd) c.getRawAd(), true);
            RelativeLayout.LayoutParams adchoiceParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            adchoiceParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adchoiceParam.addRule(RelativeLayout.BELOW, AdViewIds.ad_label_rect);
            adchoiceParam.setMargins(0, getResources().getDimensionPixelSize(AdDimenRes.facebook_ad_choice_margin_top), 0, 0);

            // Wrapping the AdChoicesView in a FrameLayout lets the RelativeLayout rules above
            // apply to the wrapper inside ad_container.
            FrameLayout frameLayout = new FrameLayout(a);
            frameLayout.setLayoutParams(adchoiceParam);
            frameLayout.addView(adChoicesView);
            RelativeLayout container = (RelativeLayout) cardView.findViewById(AdViewIds.ad_container);
            container.addView(frameLayout);
        }

        n = true;
    }

    @Override
    protected void b() {
        a();

        // c must be non-null here; a() tolerates a null c, but these calls dereference it
        // directly.
        h.setText(c.getTitle());
        j.setText(c.getCallToAction());
        i.setText(c.getBody());

        e.a(c.getCoverImageUrl(), l, g);
        e.a(c.getIconUrl(), k, f);
    }

    @Override
    protected void a(View view) {

    }

    @Override
    public void c() {
        // For the "facebook1" and "facebook" source types, only the media view, k and j are passed
        // as children. Every other source registers the whole card, and e() runs after either
        // path.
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
    public void d() {
        super.d();
    }



    /**
     * Null-guarded because closeView is set only after a() has run and looked up ad_close.
     */
    public void setCloseViewOnClickListener(OnClickListener listener) {
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }

}
