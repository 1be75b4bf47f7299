/*
 * Shows a tappable badge that expands on the first tap to reveal a label. While it is expanded, a
 * second tap goes to the bound controller's openAdChoicesUrl. bind stores the AdChoices data and a
 * soft reference to the controller. onClick switches on state, and expand posts a CollapseTask
 * that sets the badge back to collapsed after two seconds, so a URL tap only works inside that
 * window.
 */
package lornevia.theme;

import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avocarrot.androidsdk.AdChoices;

import java.lang.ref.SoftReference;

public class AdChoicesBadge extends RelativeLayout implements View.OnClickListener {


    protected ImageView iconView;
    protected LinearLayout expandContainer;
    protected TextView labelView;

    ExpandState state = ExpandState.collapsed;
    AdChoices adChoices;
    /**
     * A soft reference means the badge does not keep the controller alive; if the reference has
     * been cleared, taps in the expanded state do nothing.
     */
    SoftReference<FunnelAdController> adRef;

    protected AdChoicesBadge(){
        super(null);
    }

    @Override
    public void onClick(View v){
        if( adChoices == null ){
            EventLogger.log(LogLevel.ERROR, "Click on AdChoiceView without an AdChoices object ");
        }else {
            if (state == ExpandState.collapsed) {
                expand();
            } else {
                if (adRef != null && adRef.get() != null){
                    adRef.get().openAdChoicesUrl(adChoices.b());
                }
            }
        }
    }

    private void expand(){
        // This guard means only one CollapseTask is posted per expansion; repeated taps while
        // expanded never reach this point.
        if( state == ExpandState.expanded ){
            return;
        }
        state = ExpandState.expanded;

        if( Build.VERSION.SDK_INT < 14 ) {
            labelView.setVisibility(View.VISIBLE);
        }else{
            labelView.setVisibility(View.VISIBLE);

            Rect bounds = VastUtils.getTextBounds2(labelView, labelView.getText().toString());
            // The container starts shifted right by the label's text width, or by its measured
            // width when the bounds are null, then slides to zero over 500 ms.
            expandContainer.setTranslationX( bounds == null ? labelView.getMeasuredWidth() : bounds.width());
            expandContainer.animate().setDuration(500).translationX(0.0f)
                    .start();
        }

        postDelayed(new CollapseTask(this), 2000);
    }

    void collapse(){
        labelView.setVisibility(View.GONE);
        state = ExpandState.collapsed;
    }

    public void bind(AdChoices data, FunnelAdController ad){

        // The boolean from c() chooses between visible and invisible, and the badge keeps its
        // layout space in both cases.
        setVisibility(data.c() ? View.VISIBLE : View.INVISIBLE);
        adRef = new SoftReference<FunnelAdController>(ad);

        adChoices = data;
        // The image loader only gets the value of a() when it is non-empty.
        if( !TextUtils.isEmpty(adChoices.a()) ) {
            ad.imageLoader.loadImage(adChoices.a(), iconView);
        }
    }
}
