package lornevia.theme;

import android.app.Activity;
import android.os.Bundle;

import com.daldato.outerads.ad.view.BaseCardView;

/**
 * Shows the full-screen outer ad in its FULLSCREEN card; back closes it, and so does a click on the
 * ad when the user comes back.
 */
public class OuterAdActivity extends Activity {
    /** The ad to show, handed over by FullscreenAdController. */
    static NativeAdData adData;
    private boolean clicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adData == null) {
            finish();
            return;
        }
        BaseCardView card = AdCardFactory.createCard(this, AdPlacement.FULLSCREEN, adData);
        adData = null;
        card.setDXClickListener(new CardClickListener() {
            @Override
            public void onCardClick() {
                clicked = true;
            }
        });
        card.c();
        setContentView(card);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (clicked) {
            finish();
        }
    }
}
