package lornevia.theme;

import android.app.Activity;
import android.os.Bundle;

import com.daldato.outerads.ad.view.BaseCardView;

/**
 * Opened from the notification ad: shows the notification's ad in its card, clickable; a click on
 * the ad closes it.
 */
public class NotifyAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseCardView card = AdCardController.getInstance(this, AdsFrequency.noFrequency).getCardView();
        if (card == null) {
            finish();
            return;
        }
        card.setDXClickListener(new CardClickListener() {
            @Override
            public void onCardClick() {
                finish();
            }
        });
        card.c();
        setContentView(card);
    }
}
