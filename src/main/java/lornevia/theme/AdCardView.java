/*
 * Base for ad card views: holds one NativeAdData and its context, passes view clicks on to the
 * subclass's onAdViewClicked, and reports card type, network name and ad type from that data.
 * Subclasses build their views in initViews and fill them in bindData; the constructor binds the
 * data first, so both may read adData and context.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AdCardView extends FrameLayout implements View.OnClickListener {

    protected NativeAdData adData;
    protected int cardType = -1;
    protected Context context;
    protected boolean adVisible = false;
    protected boolean autoBind = false;
    protected String fallbackSource;
    protected String clickInfo;
    protected CardClickListener dxClickListener;
    private AdCardClickListener adCardClickListener;

    public AdCardView(Context context, NativeAdData adData, boolean autoBind) {
        super(context, null);
        this.autoBind = autoBind;
        // bindAdData runs inside the constructor, so any override executes before the subclass's
        // own field initializers.
        bindAdData(context, adData);
    }

    public AdCardView(Context context, NativeAdData adData) {
        this(context, adData, false);
    }

    @Override
    public void onClick(View v) {
        onAdViewClicked(v);
    }

    public void reset() {
    }

    public void setDXClickListener(CardClickListener dxClickListener) {
        this.dxClickListener = dxClickListener;
    }

    public void setAdCardClickListener(AdCardClickListener adCardClickListener) {
        this.adCardClickListener = adCardClickListener;
    }

    public void setClickInfo(String clickInfo) {
        this.clickInfo = clickInfo;
    }

    public int getCardType() {
        return cardType;
    }

    public String getSourceType() {
        // Without ad data a non-empty fallbackSource is returned; otherwise the result is the
        // network name, or null when neither is set.
        if (adData == null && !TextUtils.isEmpty(fallbackSource)) {
            return fallbackSource;
        }
        return adData != null ? adData.getNetworkName() : null;
    }

    protected abstract void initViews();

    protected abstract void onAdViewClicked(View v);

    protected void bindAdData(Context context, NativeAdData adData) {
        this.context = context;
        this.adData = adData;
    }

    /**
     * @return 广告的渠道标识，无广告数据时为0
     */
    public int getAdChannelType() {
        return adData != null ? adData.getAdType() : 0;
    }

    public abstract void bindData();
}
