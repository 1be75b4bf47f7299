/*
 * Builds the popup ad card from a NativeAdData. The constructor calls b(), which runs a() once to
 * inflate ad_popup_card_layout and find the views. b() then sets the title, call-to-action and
 * body, and passes the cover and icon URLs to e.a with g and f. For ad types 2 and 10, a() hides
 * the still image, shows an autoplaying DuMediaView and places an AdChoicesView below the rect
 * label. c() registers the card with c, and setCloseViewOnClickListener exposes the close icon to
 * the host.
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
 * 弹窗广告卡片View
 */
public class PopupCardView extends BaseCardView {

    private View cardView;
    private int screenWidth;
    private int imageHeight;
    private DuMediaView mediaView;
    private ImageView closeView;

    public PopupCardView(Context context, NativeAdData adData) {
        super(context, adData);
        b();
        // Set only after b() returns, so code inside b() sees whatever m held after the base
        // constructor.
        m = AdPlacement.POPUP;
    }

    @Override
    protected void a() {
        // n is set at the very end of this method, so a repeat call returns here and never
        // inflates a second copy of the layout.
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
        // The cast truncates: a 1440 px screen gives 1440 / 1.9 = 757.9, so 757 px.
        imageHeight = (int) (screenWidth / 1.9);

        // inflate view
        cardView = inflate(a, AdLayoutRes.ad_popup_card_layout, this);
        h = (TextView) cardView.findViewById(AdViewIds.ad_title);
        i = (TextView) findViewById(AdViewIds.ad_desc);
        k = (ImageView) cardView.findViewById(AdViewIds.ad_icon);
        j = (TextView) cardView.findViewById(AdViewIds.ad_dl);
        closeView = (ImageView) cardView.findViewById(AdViewIds.ad_close);
        mediaView = (DuMediaView) cardView.findViewById(AdViewIds.du_media_view);
        l = (ImageView) cardView.findViewById(AdViewIds.ad_image);

        // One params object sized screenWidth by imageHeight is shared by l and the media view, so
        // swapping their visibility keeps the card height.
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

            // ad_label_rect is shown because the AdChoicesView wrapper is anchored BELOW it.
            cardView.findViewById(AdViewIds.ad_label_triangle).setVisibility(View.GONE);
            cardView.findViewById(AdViewIds.ad_label_rect).setVisibility(View.VISIBLE);
            // The cast throws ClassCastException unless getRawAd() returns a NativeAd.
            AdChoicesView adChoicesView = new AdChoicesView(a, (NativeAd) c.getRawAd(), true);
            RelativeLayout.LayoutParams adchoiceParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            adchoiceParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adchoiceParam.addRule(RelativeLayout.BELOW, AdViewIds.ad_label_rect);
            adchoiceParam.setMargins(0, getResources().getDimensionPixelSize(AdDimenRes.facebook_ad_choice_margin_top), 0, 0);

            // The FrameLayout wrapper carries the RelativeLayout rules and the top margin from
            // facebook_ad_choice_margin_top.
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

        // Reads c directly, so c must be non-null here even though a() guards against a null c.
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
        // Only the "facebook1" and "facebook" source types pass an explicit child list of the
        // media view, k and j. Other sources register the whole card, and e() runs in both cases.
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
     * closeView is assigned in a(); the null guard only matters if ad_close is missing from the
     * layout.
     */
    public void setCloseViewOnClickListener(OnClickListener listener) {
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }

}
