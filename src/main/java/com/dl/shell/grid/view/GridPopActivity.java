/*
 * Shows a single ad in a pop-up screen and sends the user to the advertised app when they tap it.
 * The ad arrives as a parcelable extra and is shown in one of three views: a static image, a GIF
 * or a video, depending on its media type. Setup runs in a fixed order on every create and every
 * new intent: read the extras, then look up the views, then fill them and report the show. A tap
 * launches the app if it is installed. Otherwise it opens the app store, or a plain URL when the
 * store cannot be used.
 */
package com.dl.shell.grid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl.shell.common.download.AdData;
import com.dl.shell.video.gif.GifViewController;
import com.dl.shell.video.video.VideoViewController;

import lornevia.theme.ActivityHost;
import lornevia.theme.AdCache;
import lornevia.theme.AdLoadListener;
import lornevia.theme.AdLoader;
import lornevia.theme.GridStatsReporter;
import lornevia.theme.AppUtils;
import lornevia.theme.GridPrefs;
import lornevia.theme.ImageLoadListener;
import lornevia.theme.ImageLoaderProvider;
import lornevia.theme.LayoutIds;
import lornevia.theme.LoadFailReason;
import lornevia.theme.NetworkUtil;
import lornevia.theme.Logger;
import lornevia.theme.RecommendCase;
import lornevia.theme.RefluxUtils;
import lornevia.theme.ReportSender;
import lornevia.theme.SceneryDrawableRes;
import lornevia.theme.TypefaceLoader;
import lornevia.theme.ViewIds;

public class GridPopActivity extends ActivityHost implements OnClickListener {

    private AdData adData;// 广告信息
    /**
     * Slot number from the launch intent, defaulting to 1; onClick joins it to "DEntry" to pick
     * which stored referrer to send.
     */
    private int index;

    /**
     * The extras set here are the ones handleIntent reads back. A non-Activity context has no task
     * to join, so NEW_TASK is added only then. setPackage keeps the intent inside this app.
     */
    public static void start(Context context, AdData adData, int index) {
        Intent intent = new Intent(context, GridPopActivity.class);
        intent.putExtra("addata", (Parcelable) adData);
        intent.putExtra("index", index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.grid_pop_activity);
        // The order matters: showAd needs adData from handleIntent and the views from bindViews,
        // or it would dereference nulls.
        handleIntent(getIntent());
        bindViews();
        showAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The same three steps run again, so a reused instance swaps its ad, media view and
        // reports for the new extras.
        super.onNewIntent(intent);
        handleIntent(intent);
        bindViews();
        showAd();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // The close button only finishes the activity and sends no click report.
            findViewById(ViewIds.img_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();
                }
            });
            adData = intent.getParcelableExtra("addata");
            index = intent.getIntExtra("index", 1);

            // finish() does not return, so the rest of the method still runs; showAd then exits
            // early on its own null check.
            if (adData == null) {
                finish();
            }
        }

        // A new loader is made on every intent. A load failure closes the pop-up, while a success
        // changes nothing on screen.
        adLoader = new AdLoader(this);
        adLoader.setListener(new AdLoadListener() {

            @Override
            public void onLoaded() {
            }

            @Override
            public void onFailed() {
                finish();
            }
        });
        adLoader.load();
    }

    private TextView descText;
    private CommonTextView downloadButton;
    private CommonTextView tipText;
    ImageView bigImage;
    private VideoViewController videoView;
    private GifViewController gifView;
    private ImageView adFlagImage;

    /**
     * Set from AdCache for this ad's source and package; it controls whether the ad badge is
     * visible.
     */
    private boolean showAdFlag;

    private LinearLayout popLayout;

    private void bindViews() {
        descText = (TextView) findViewById(ViewIds.tv_decs);

        downloadButton = (CommonTextView) findViewById(ViewIds.btn_download);

        tipText = (CommonTextView) findViewById(ViewIds.tv_tip);

        bigImage = (ImageView) findViewById(ViewIds.iv_big_image);

        videoView = (VideoViewController) findViewById(ViewIds.video_view);

        gifView = (GifViewController) findViewById(ViewIds.gif_view);

        adFlagImage = (ImageView) findViewById(ViewIds.iv_ad_flag);

        popLayout = (LinearLayout) findViewById(ViewIds.grid_pop_layout);
    }

    private AdLoader adLoader;
    /**
     * The content type is sent with every report and save. If mediaType is not 0, 1 or 2, it keeps
     * its earlier value and no media view is changed.
     */
    private RecommendCase contentType = RecommendCase.RECOMMEND_CASE_BIGBITMAP;

    private void showAd() {
        if (adData == null) {
            if (Logger.isEnabled()) {
                Logger.log("GridPopActivity", "图片互带弹窗取到广告数据为空");
            }
            return;
        }

        showAdFlag = AdCache.isFlagged(adData.sourceType, adData.pkgName);
        // mediaType picks the view: 0 is a static image, 1 a GIF and 2 a video. Each branch shows
        // one view and hides the other two.
        if (adData.mediaType == 0) {
            contentType = RecommendCase.RECOMMEND_CASE_BIGBITMAP;

            bigImage.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);

            ImageLoaderProvider.getInstance(this).displayImage(adData.imageUrl, ImageLoaderProvider.getDefaultOptions(),
                    new ImageLoadListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // A finished load with a null bitmap gets the same centred default
                            // image as a failed load, so the slot is never left blank.
                            if (loadedImage != null) {
                                bigImage.setImageBitmap(loadedImage);
                            } else {
                                bigImage.setScaleType(ScaleType.CENTER);
                                bigImage.setImageResource(SceneryDrawableRes.shell_banner_style1_default_image);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            bigImage.setScaleType(ScaleType.CENTER);
                            bigImage.setImageResource(SceneryDrawableRes.shell_banner_style1_default_image);
                        }
                    });
            // The hidden video view is still set to its paused state in the image case.
            videoView.showPaused();
        } else if (adData.mediaType == 1) {
            contentType = RecommendCase.RECOMMEND_CASE_GIF;

            bigImage.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);

            gifView.setAdDataDefault(adData, 3);
            gifView.refresh();
        } else if (adData.mediaType == 2) {
            contentType = RecommendCase.RECOMMEND_CASE_VIDEO;

            videoView.setVisibility(View.VISIBLE);
            bigImage.setVisibility(View.GONE);
            gifView.setVisibility(View.GONE);

            videoView.setAdDataWithDefaultType(adData, 3);

            videoView.play();
        }
        // 内容描述
        descText.setText(Html.fromHtml(adData.description));

        if (showAdFlag) {
            adFlagImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
            // between flagged and unflagged ads.
            adFlagImage.setVisibility(View.INVISIBLE);
        }

        // An empty or null tip hides the tip line but keeps its space; otherwise it is shown as
        // HTML in typeface 2.
        if (!TextUtils.isEmpty(adData.tip)) {
            tipText.setText(Html.fromHtml(adData.tip));
            tipText.setTypeface(TypefaceLoader.getTypeface(2));
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.INVISIBLE);
        }

        // 推荐按钮显示
        if (!TextUtils.isEmpty(adData.buttonText)) {
            // With no button text from the ad, the button keeps the text from the layout.
            downloadButton.setText(adData.buttonText);
        }

        downloadButton.setFontTypeFromAssets("fonts/Roboto-Medium.ttf");

        // The whole pop-up and the button share one click path, so either tap is reported and
        // handled the same way.
        popLayout.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // 展示上报
        GridStatsReporter.reportPopPageShow(adData, contentType.toString());
    }

    @Override
    public void onClick(final View v) {
        // Only these two views are handled; the close button has its own listener.
        if (v == popLayout || v == downloadButton) {
            GridStatsReporter.reportPopPageClick(adData, contentType.toString());

            // An installed app is launched directly, and the store or URL path is skipped.
            if (NetworkUtil.isPackageInstalled(this, adData.pkgName)) {// 应用已安装
                                                                       // 启动app
                if (Logger.isEnabled()) {
                    Logger.log("SDKGrid", "clound Goto installed App: " + adData.pkgName);
                }
                RefluxUtils.launchApp(this, adData.pkgName);
            } else {
                // The literal "usedefault" means the ad has no URL of its own, so a store details
                // link is built from the package name.
                if ("usedefault".equals(adData.clickUrl)) {// 使用默认跳转
                    // For example, index 1 reads the key "DEntry1". If nothing is stored, "a" is
                    // sent as the referrer.
                    String id = AppUtils.getPrefString(this, "DEntry" + index, "a");
                    openTarget(this, "https://play.google.com/store/apps/details?id=" + adData.pkgName + "&referrer=" + id);
                } else {// 使用广告自带的链接
                    openTarget(this, adData.clickUrl);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loader is released on every pause, although it was created in handleIntent rather
        // than in onResume. Video playback is paused too.
        adLoader.release();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The video is muted each time the screen comes back.
        if (videoView != null) {
            videoView.mute();
        }
    }

    /**
     * Saves the ad with the "pop_page" source before leaving. The URL then goes to the store app
     * when it is installed, and to RefluxUtils otherwise.
     */
    private void openTarget(Context context, String url) {
        GridPrefs.saveAddata(context, contentType.toString(), adData, "pop_page");
        // Without the store package, an explicit store intent cannot resolve, so the fallback is
        // reported and the URL is opened another way.
        if (!NetworkUtil.isPackageInstalled(context, "com.android.vending")) {
            ReportSender.reportFallback(context, adData.pkgName, adData.sourceType, adData.adId, adData.adName,
                    contentType.toString(), adData.reportTag);

            RefluxUtils.openUrl(context, url);
        } else {
            // Any exception when starting the store, such as no activity to handle it, goes to the
            // same fallback report and URL opening as a missing store.
            try {
                ReportSender.reportStoreOpen(context, adData.pkgName, adData.sourceType, adData.adId, adData.adName,
                        contentType.toString(), adData.reportTag);

                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
            } catch (Exception e) {
                ReportSender.reportFallback(context, adData.pkgName, adData.sourceType, adData.adId, adData.adName,
                        contentType.toString(), adData.reportTag);

                RefluxUtils.openUrl(context, url);
            }
        }
    }
}
