/*
 * Builds a full-width grid ad card that shows a video, a gif or a still image taken from adData.
 * The constructor calls b(), which first calls onPrepare() to inflate one of two layouts chosen by
 * adData.style. It then sets the button text, and for the regular layout the title, description
 * and icon, before picking one media branch. The big layout finds fewer views, so later steps
 * null-check imageShadow and closeView instead of assuming both layouts share them. Badge
 * visibility and click binding are applied only after b() returns.
 */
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

    /**
     * Cover height at a 1.9:1 width-to-height ratio. It is applied only in the regular layout,
     * where it sizes the cover, shadow, video and gif views.
     */
    private int imageHeight;
    private int screenWidth;
    /**
     * Looked up only in the big layout and left null for the regular card, so
     * setCloseViewOnClickListener has no effect there.
     */
    private ImageView closeView;
    /**
     * Looked up only in the regular layout, which is why b() null-checks every use.
     */
    private ImageView imageShadow;

    /**
     * The constructor runs b() first; b() calls onPrepare() itself, so the layout is inflated and
     * bound before setBadgeVisible and bindClickViews run.
     */
    public GridAdView(Context context, GridAdLauncher launcher) {
        super(context, launcher);
        b();
        setBadgeVisible(OuterAdsConfig.getInstance(context).isBadgeVisible());
        bindClickViews();
    }

    @Override
    public void onPrepare() {
        // loaded makes inflation one-shot. Later calls reuse the views and image options built
        // here.
        if (!loaded) {
            // Uses defualt_icon_fullscreen for the loading, empty-URI and failure cases, with
            // RGB_565 decoding and disk-only caching. b() uses it only for the logo.
            iconOptions = new ImageLoadOptionsBuilder()
                    .showImageOnLoading(AdDrawableRes.defualt_icon_fullscreen)
                    .showImageForEmptyUri(AdDrawableRes.defualt_icon_fullscreen)
                    .showImageOnFail(AdDrawableRes.defualt_icon_fullscreen)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDecodingOptions(new BitmapFactory.Options())
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();

            // Same decode and cache settings, but without any default drawable; b() uses it for
            // the cover and its shadow.
            plainOptions = new ImageLoadOptionsBuilder()
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDecodingOptions(new BitmapFactory.Options())
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();

            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The cast truncates: a 1080 px wide screen gives 1080 / 1.9 = 568.4, so 568 px.
            imageHeight = (int) (screenWidth / 1.9);

            // Only style 2 selects the big layout; any other value gets the regular card.
            if (adData.style == 2) {
                inflateBigFullscreenCard();
            } else {
                inflateFullscreenCard();
            }
            loaded = true;
        }
    }

    private void inflateFullscreenCard() {
        // Passing this as the root attaches the inflated layout to the view. inflate then returns
        // this, so findViewById on this or on rootView finds the same children.
        rootView = inflate(context, AdLayoutRes.grid_fullscreen_card_layout, this);

        badgeView = (ImageView) findViewById(AdViewIds.outer_ad_left_logo);
        titleView = (TextView) rootView.findViewById(AdViewIds.ad_title);
        subtitleView = (TextView) findViewById(AdViewIds.ad_desc);
        logoView = (ImageView) rootView.findViewById(AdViewIds.ad_icon);
        buttonView = (TextView) rootView.findViewById(AdViewIds.ad_dl);
        videoView = (VideoViewWithController) rootView.findViewById(AdViewIds.video_view);
        gifView = (GifViewWithController) rootView.findViewById(AdViewIds.gif_view);
        coverView = (ImageView) rootView.findViewById(AdViewIds.ad_image);
        imageShadow = (ImageView) rootView.findViewById(AdViewIds.ad_image_shadow);

        // One LayoutParams object sized screenWidth by imageHeight is given to the cover, shadow,
        // video and gif views, so all four fill the same box.
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = screenWidth;
        params.height = imageHeight;
        coverView.setLayoutParams(params);
        imageShadow.setLayoutParams(params);
        videoView.setLayoutParams(params);
        gifView.setLayoutParams(params);
    }

    private void inflateBigFullscreenCard() {
        // Title, description, icon and shadow are not looked up here, so those fields stay null
        // for the big card.
        rootView = inflate(context, AdLayoutRes.grid_big_fullscreen_card_layout, this);

        badgeView = (ImageView) findViewById(AdViewIds.outer_ad_left_logo);
        buttonView = (TextView) rootView.findViewById(AdViewIds.ad_dl);
        videoView = (VideoViewWithController) rootView.findViewById(AdViewIds.video_view);
        gifView = (GifViewWithController) rootView.findViewById(AdViewIds.gif_view);
        coverView = (ImageView) rootView.findViewById(AdViewIds.ad_image);
        closeView = (ImageView) findViewById(AdViewIds.ad_close);

        // Only a video card moves the button, setting its bottom margin to
        // grid_splash_big_card_ad_dl_margin_bottom. The cast needs the button's parent to supply
        // margin layout params.
        if (!TextUtils.isEmpty(adData.thirdVideoUrl)) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttonView.getLayoutParams();
            params.bottomMargin = getResources().getDimensionPixelSize(
                    AdDimenRes.grid_splash_big_card_ad_dl_margin_bottom);
            buttonView.setLayoutParams(params);
        }
    }

    private void b() {
        onPrepare();

        int type = adData.style;

        // In the big layout the title, description and icon are never found, hence the type check
        // and the null guard.
        if (type != 2) {
            if (titleView != null && subtitleView != null && logoView != null) {
                titleView.setText(adData.title);
                subtitleView.setText(adData.description);
                imageLoader.loadImage(adData.listImageUrl, logoView, iconOptions);
            }
        }

        // buttonView is found in both layouts, so it needs no null check.
        buttonView.setText(adData.buttonText);

        // The video URL wins over the gif URL, and the plain image is the fallback when both are
        // empty. imageUrl serves as the cover in every case.
        if (!TextUtils.isEmpty(adData.thirdVideoUrl)) {
            // video card
            videoView.setVideoUrl(adData.thirdVideoUrl);
            if (!TextUtils.isEmpty(adData.imageUrl)) {
                videoView.setVideoCover(adData.imageUrl);
            }
            videoView.setVisibility(VISIBLE);
            videoView.play();

            // INVISIBLE rather than GONE keeps the cover's space in the layout while the video
            // view is shown in the same box.
            coverView.setVisibility(INVISIBLE);
            if (imageShadow != null) {
                imageShadow.setVisibility(GONE);
            }
            gifView.setVisibility(GONE);
        } else if (!TextUtils.isEmpty(adData.thirdGifUrl)) {
            // gif card
            gifView.setCount(-1);
            gifView.setGifUrl(adData.thirdGifUrl);
            if (!TextUtils.isEmpty(adData.imageUrl)) {
                gifView.setCoverUrl(adData.imageUrl);
            }
            gifView.setVisibility(VISIBLE);

            videoView.setVisibility(GONE);
            coverView.setVisibility(INVISIBLE);
            if (imageShadow != null) {
                imageShadow.setVisibility(GONE);
            }
        } else {
            // normal picture card
            imageLoader.loadImage(adData.imageUrl, coverView, plainOptions);
            coverView.setVisibility(VISIBLE);

            videoView.setVisibility(GONE);
            gifView.setVisibility(GONE);
            if (imageShadow != null) {
                imageShadow.setVisibility(VISIBLE);
                imageLoader.loadImage(adData.imageUrl, imageShadow, plainOptions);
            }
        }

    }

    @Override
    public void onViewClicked(View v) {
        // no-op
    }

    @Override
    public void onClickReport() {
    }

    /**
     * Takes effect only for the big layout, the one place closeView is found; for the regular card
     * the listener is dropped.
     */
    public void setCloseViewOnClickListener(OnClickListener listener) {
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }
}
