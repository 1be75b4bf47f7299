/*
 * Builds a full-width image view for the first companion ad in the list that passes d(), fires its
 * creativeView tracking URLs during construction, and redirects on tap. When no companion
 * qualifies, the constructor throws VastParseException instead of producing an empty view.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avocarrot.androidsdk.ui.MatchWidthImageView;
import com.avocarrot.vastparser.model.CompanionAd;

import java.util.List;

public class CompanionAdView extends RelativeLayout implements View.OnClickListener {

    final CompanionAd companion;
    ImageView  imageView;
    AdImageLoader imageLoader;

    public CompanionAdView(Context context, List<CompanionAd> companionAdList) throws VastParseException {

        super(context);
        CompanionAd companionToDisplay = null;

        for(CompanionAd companionAd : companionAdList){
            // The first qualifying companion wins, and later ones are ignored.
            if(companionAd.d()){
                companionToDisplay = companionAd;
                break;
            }
        }

        if (companionToDisplay == null) {

            throw new VastParseException("Could not create CompoundAdView", VastErrorCode.UNABLE_TO_FIND_COMPANION_AD_SUPPORTED_RESOURCE);
        }

        this.companion = companionToDisplay;

        imageView = new MatchWidthImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        lp.addRule(CENTER_IN_PARENT);
        addView(this.imageView, lp);
        this.imageView.setOnClickListener(this);

        this.imageLoader = new AdImageLoader(context);
        this.imageLoader.loadImage(this.companion.b(), this.imageView);
        // Tracking fires as soon as the view is built, before the image has finished loading.
        VastUtils.fireTrackingUrls((List) this.companion.a().get(TrackingEvent.creativeView.name()));
    }

    @Override
    public void onClick(View view) {
        // Passes the chosen companion's c() and e() values to the redirect, with no listener.
        VastUtils.redirectToUrl(getContext(), this.companion.c(), this.companion.e(), null);
    }
}
