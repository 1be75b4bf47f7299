package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.outerads.ad.view.BaseGridView;
import com.daldato.outerads.video.gif.GifViewWithController;
import com.daldato.outerads.video.video.VideoViewWithController;

/**
 * Grid fullscreen card view which shows an image, gif or video ad.
 */
public class GridAdView extends BaseGridView {

    private int imageHeight;
    private int screenWidth;
    private ImageView closeView;
    private ImageView imageShadow;

    /**
     * The constructor runs b() first; b() calls a() itself, so the layout is inflated and bound
     * before a(...) and f() run.
     */
    public GridAdView(Context context, GridAdLauncher launcher) {
        super(context, launcher);
        b();
        a(AdConfig3.getInstance(context).isBadgeVisible());
        f();
    }

    @Override
    protected void a() {
        // p makes inflation one-shot. Later calls to a() reuse the views and image options built
        // here.
        if (!p) {
            // Options for the icon: the fullscreen placeholder shows while loading, for an empty
            // URL and on failure. RGB_565 stores no alpha and uses two bytes per pixel. Images are
            // cached on disk only.
            e = new ImageLoadOptionsBuilder()
                    .showImageOnLoading(AdDrawableRes.defualt_icon_fullscreen)
                    .showImageForEmptyUri(AdDrawableRes.defualt_icon_fullscreen)
                    .showImageOnFail(AdDrawableRes.defualt_icon_fullscreen)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDecodingOptions(new BitmapFactory.Options())
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();

            // Same decoding with no placeholder. These options are used for the cover image and
            // its shadow.
            f = new ImageLoadOptionsBuilder()
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDecodingOptions(new BitmapFactory.Options())
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();

            screenWidth = a.getResources().getDisplayMetrics().widthPixels;
            // Height keeps a 1.9:1 ratio to the full screen width and is truncated. For example,
            // 1080 px wide gives 1080 / 1.9 = 568.4, so 568 px.
            imageHeight = (int) (screenWidth / 1.9);

            // Only M == 2 selects the big layout; any other value gets the regular card.
            if (c.M == 2) {
                inflateBigFullscreenCard();
            } else {
                inflateFullscreenCard();
            }
            p = true;
        }
    }

    private void inflateFullscreenCard() {
        g = inflate(a, AdLayoutRes.grid_fullscreen_card_layout, this);

        m = (ImageView) findViewById(AdViewIds.outer_ad_left_logo);
        h = (TextView) g.findViewById(AdViewIds.ad_title);
        i = (TextView) findViewById(AdViewIds.ad_desc);
        k = (ImageView) g.findViewById(AdViewIds.ad_icon);
        j = (TextView) g.findViewById(AdViewIds.ad_dl);
        o = (VideoViewWithController) g.findViewById(AdViewIds.video_view);
        n = (GifViewWithController) g.findViewById(AdViewIds.gif_view);
        l = (ImageView) g.findViewById(AdViewIds.ad_image);
        imageShadow = (ImageView) g.findViewById(AdViewIds.ad_image_shadow);

        // Image, shadow, video and gif all take the same computed width and height, so whichever
        // one is visible fills the same box.
        ViewGroup.LayoutParams params = l.getLayoutParams();
        params.width = screenWidth;
        params.height = imageHeight;
        l.setLayoutParams(params);
        imageShadow.setLayoutParams(params);
        o.setLayoutParams(params);
        n.setLayoutParams(params);
    }

    /**
     * The big layout finds no title, description, icon or shadow view, and its media views keep
     * their sizes from the layout. This is the only path that finds the close view.
     */
    private void inflateBigFullscreenCard() {
        g = inflate(a, AdLayoutRes.grid_big_fullscreen_card_layout, this);

        m = (ImageView) findViewById(AdViewIds.outer_ad_left_logo);
        j = (TextView) g.findViewById(AdViewIds.ad_dl);
        o = (VideoViewWithController) g.findViewById(AdViewIds.video_view);
        n = (GifViewWithController) g.findViewById(AdViewIds.gif_view);
        l = (ImageView) g.findViewById(AdViewIds.ad_image);
        closeView = (ImageView) findViewById(AdViewIds.ad_close);

        // Only video big cards get the extra bottom margin on the call-to-action text.
        if (!TextUtils.isEmpty(c.N)) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) j.getLayoutParams();
            params.bottomMargin = getResources().getDimensionPixelSize(
                    AdDimenRes.grid_splash_big_card_ad_dl_margin_bottom);
            j.setLayoutParams(params);
        }
    }

    @Override
    protected void b() {
        a();

        int type = c.M;

        // In the big layout h, i and k are never found here, hence the type check and the null
        // guard.
        if (type != 2) {
            if (h != null && i != null && k != null) {
                h.setText(c.e);
                i.setText(c.f);
                d.a(c.u, k, e);
            }
        }

        j.setText(c.r);

        // Video URL N wins over gif URL O, and the plain image is the fallback when both are
        // empty. v serves as the cover in every case.
        if (!TextUtils.isEmpty(c.N)) {
            // video card
            o.setVideoUrl(c.N);
            if (!TextUtils.isEmpty(c.v)) {
                o.setVideoCover(c.v);
            }
            o.setVisibility(VISIBLE);
            o.b();

            // INVISIBLE rather than GONE keeps the image's space in the layout.
            l.setVisibility(INVISIBLE);
            // imageShadow is only found in the regular layout and stays null for the big card.
            if (imageShadow != null) {
                imageShadow.setVisibility(GONE);
            }
            n.setVisibility(GONE);
        } else if (!TextUtils.isEmpty(c.O)) {
            // gif card
            n.setCount(-1);
            n.setGifUrl(c.O);
            if (!TextUtils.isEmpty(c.v)) {
                n.setCoverUrl(c.v);
            }
            n.setVisibility(VISIBLE);

            o.setVisibility(GONE);
            l.setVisibility(INVISIBLE);
            if (imageShadow != null) {
                imageShadow.setVisibility(GONE);
            }
        } else {
            // normal picture card
            d.a(c.v, l, f);
            l.setVisibility(VISIBLE);

            o.setVisibility(GONE);
            n.setVisibility(GONE);
            if (imageShadow != null) {
                imageShadow.setVisibility(VISIBLE);
                d.a(c.v, imageShadow, f);
            }
        }

    }

    @Override
    protected void a(View v) {
        // no-op
    }

    /**
     * closeView is only set for the big card; on other cards this call does nothing.
     */
    public void setCloseViewOnClickListener(OnClickListener listener) {
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }
}
