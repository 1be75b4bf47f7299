/*
 * Card for ad types 5 and 1. The constructor inflates the layout, finds the views and registers
 * the clickable ones with the ad data. bindData then fills text and images from that data.
 */
package lornevia.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import lornevia.theme.goldenchristmas.R;

import java.util.ArrayList;
import java.util.List;

public class CommonAdCardView extends NativeAdCardBase {
    private View rootView;
    private SimpleDraweeView iconView;
    private SimpleDraweeView backgroundView;
    private TextView titleView;
    private TextView detailView;
    private TextView installButton;
    private ImageView leftTopIconView;
    private ImageView rightTopIconView;

    public CommonAdCardView(Context context, NativeAdData adData) {
        super(context, adData);
        initViews();
    }

    @Override
    protected void initViews() {
        // With no parent, the root's layout_ attributes from XML are not applied, and addView
        // below gives it FrameLayout's default params.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_common_ad, null, false);
        iconView = rootView.findViewById(R.id.iv_icon);
        backgroundView = rootView.findViewById(R.id.iv_bg);
        titleView = rootView.findViewById(R.id.tv_title);
        detailView = rootView.findViewById(R.id.tv_detail);
        leftTopIconView = rootView.findViewById(R.id.iv_left_top_icon);
        rightTopIconView = rootView.findViewById(R.id.iv_right_top_icon);
        installButton = rootView.findViewById(R.id.btn_install);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(backgroundView);
        clickableViews.add(titleView);
        clickableViews.add(detailView);
        clickableViews.add(iconView);
        clickableViews.add(installButton);
        // Only background, title, body, icon and button are registered; the two corner icons are
        // left out of the clickable list.
        adData.registerViewWithChildren(this, clickableViews);

        addView(rootView);
    }

    @Override
    public void bindData() {
        // Needs the views that initViews set, which the constructor guarantees; each call
        // overwrites text and images, so calling it again after the data changes refreshes the
        // card.
        titleView.setText(adData.getTitle());
        detailView.setText(adData.getBody());
        iconView.setImageURI(adData.getIconUrl());
        backgroundView.setImageURI(adData.getCoverImageUrl());
        installButton.setText(adData.getCallToAction());
    }

    @Override
    protected void onAdViewClicked(View v) {
    }
}
