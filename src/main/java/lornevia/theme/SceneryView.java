package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.shell.common.download.AdData;

/**
 * Base class for the scenery views, each with a header image, content text and a button.
 */
public abstract class SceneryView extends FrameLayout {
    private static final boolean debugLogging = Logger.isEnabled();
    protected Bundle extras;
    protected Context context;
    protected SceneryClickListener clickListener;

    public void setOnScneryViewClickListener(SceneryClickListener listener) {
        clickListener = listener;
    }

    /**
     * Return the resource id of the header image for the scene.
     */
    protected abstract int getHeadImage();

    /**
     * Return the content text to display for the scene.
     */
    protected abstract Spanned getContentText();

    /**
     * Return the button text to display for the scene.
     */
    protected abstract Spanned getButtonText();

    /**
     * Return the resource id of the button background.
     */
    protected abstract int getButtonBg();

    /**
     * Should ad content be displayed or not?
     */
    protected abstract boolean getAdShowFlag();

    /**
     * Return the package recommended by default, or null if there is none.
     */
    protected abstract String getDefaultRecommendPkg();

    public void onShow() {

    }

    protected SceneryView() {
        super(SceneryContext.getContext());
        context = getContext();
    }

    /**
     * Fills the scenery_dialog_fragment_layout: header image, content text, the button and the
     * close button; the ad's title and description show when the scene shows ads and has one.
     */
    void render(AdData ad) {
        View root = LayoutInflater.from(context).inflate(R.layout.scenery_dialog_fragment_layout, this, true);
        ((ImageView) root.findViewById(R.id.image_header)).setImageResource(getHeadImage());
        ((TextView) root.findViewById(R.id.dialog_content)).setText(getContentText());
        TextView button = (TextView) root.findViewById(R.id.dialog_btn_text);
        button.setText(getButtonText());
        button.setBackgroundResource(getButtonBg());
        TextView adTitle = (TextView) root.findViewById(R.id.dialog_title);
        TextView adDesc = (TextView) root.findViewById(R.id.tv_ad_decs);
        if (ad != null && getAdShowFlag() && !TextUtils.isEmpty(ad.title)) {
            adTitle.setText(ad.title);
            adDesc.setText(ad.description);
            adTitle.setVisibility(VISIBLE);
            adDesc.setVisibility(TextUtils.isEmpty(ad.description) ? GONE : VISIBLE);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onButtonClick(SceneryView.this);
                }
            }
        });
        root.findViewById(R.id.dialog_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseClick(SceneryView.this);
                }
            }
        });
    }
}
