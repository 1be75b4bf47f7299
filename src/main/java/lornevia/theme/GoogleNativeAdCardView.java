/*
 * Card for ad type 4 that wraps Google native ad views. initViews picks the app-install layout
 * when the ad's priority is 1 and the content layout otherwise, and wires the headline, body,
 * image, icon or logo, and call-to-action views into the Google wrapper. bindData fills those
 * views from the ad data and registers the button with it. For AdmobCacheItem data it also
 * attaches the matching Google ad object.
 */
package lornevia.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import lornevia.theme.goldenchristmas.R;

public class GoogleNativeAdCardView extends NativeAdCardBase {
    private NativeContentAdView contentAdView;
    private NativeAppInstallAdView installAdView;

    private SimpleDraweeView iconView;
    private SimpleDraweeView backgroundView;
    private TextView titleView;
    private TextView detailView;
    private TextView installButton;
    private ImageView leftTopIconView;
    private ImageView rightTopIconView;

    private View rootView;

    public GoogleNativeAdCardView(Context context, NativeAdData adData) {
        super(context, adData);
        initViews();
    }

    @Override
    protected void initViews() {
        if (adData.getPriority() == 1) {
            // Passing this as the parent attaches the layout directly, so rootView is this card
            // itself and the lookups search its new children.
            rootView = LayoutInflater.from(context).inflate(R.layout.item_ad_am_install, this);
            // Both layouts use the id google_ad, so the same lookup yields an install view here
            // and a content view in the else branch; the other field stays null.
            installAdView = rootView.findViewById(R.id.google_ad);
            iconView = rootView.findViewById(R.id.iv_icon);
            backgroundView = rootView.findViewById(R.id.iv_bg);
            titleView = rootView.findViewById(R.id.tv_title);
            detailView = rootView.findViewById(R.id.tv_detail);
            installButton = rootView.findViewById(R.id.btn_install);
            leftTopIconView = rootView.findViewById(R.id.iv_left_top_icon);
            rightTopIconView = rootView.findViewById(R.id.iv_right_top_icon);

            installAdView.setHeadlineView(titleView);
            installAdView.setBodyView(detailView);
            installAdView.setImageView(backgroundView);
            installAdView.setIconView(iconView);
            installAdView.setCallToActionView(installButton);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_ad_am_content, this);
            contentAdView = rootView.findViewById(R.id.google_ad);
            iconView = rootView.findViewById(R.id.iv_icon);
            backgroundView = rootView.findViewById(R.id.iv_bg);
            titleView = rootView.findViewById(R.id.tv_title);
            detailView = rootView.findViewById(R.id.tv_detail);
            installButton = rootView.findViewById(R.id.btn_install);
            leftTopIconView = rootView.findViewById(R.id.iv_left_top_icon);
            rightTopIconView = rootView.findViewById(R.id.iv_right_top_icon);

            contentAdView.setHeadlineView(titleView);
            contentAdView.setBodyView(detailView);
            contentAdView.setImageView(backgroundView);
            // Here the icon view is wired as the logo view, where the install branch wires it as
            // the icon view.
            contentAdView.setLogoView(iconView);
            contentAdView.setCallToActionView(installButton);
        }
    }

    @Override
    public void bindData() {
        titleView.setText(adData.getTitle());
        detailView.setMaxLines(2);
        detailView.setText(adData.getBody());

        String url = adData.getIconUrl();
        installButton.setText(adData.getCallToAction());
        iconView.setImageURI(adData.getIconUrl());
        backgroundView.setImageURI(adData.getCoverImageUrl());
        // Only the install button is registered with the ad data, unlike the common card's list of
        // clickable views.
        adData.registerView(installButton);

        // Google ad objects are attached only for AdmobCacheItem data; other data keeps just the
        // text and images set above.
        if (adData instanceof AdmobCacheItem) {
            AdmobCacheItem am = (AdmobCacheItem) adData;
            // The null checks matter because only the wrapper chosen in initViews exists; a
            // priority other than 0 or 1 got the content layout but attaches no ad here.
            if (adData.getPriority() == 1) {
                if (installAdView != null && am.hasAppInstallAd()) {
                    installAdView.setNativeAd(am.getAdmobAd().installAd);
                }
            } else if (adData.getPriority() == 0) {
                if (contentAdView != null && am.hasContentAd()) {
                    contentAdView.setNativeAd(am.getAdmobAd().contentAd);
                }
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    protected void onAdViewClicked(View v) {
    }
}
