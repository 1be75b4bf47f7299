package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * Job 3: the full-screen and pop-up cards show a native ad of the SDK (the splash sid's, whose
 * strategy lists the download network first) and pass its clicks on.
 */
@RunWith(RobolectricTestRunner.class)
public class OuterAdCardsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    private static String text(BaseCardView card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowTheAdAndRegisterClicks() throws Exception {
        OuterTestSupport.awaitStrategy(app, AdConfig.splashSid);
        final DuNativeAd nativeAd = new DuNativeAd(app, AdConfig.splashSid);
        final AtomicInteger loaded = new AtomicInteger();
        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd ad) {
                loaded.incrementAndGet();
            }
        });
        nativeAd.load();
        OuterTestSupport.awaitClock(() -> loaded.get() > 0);
        final NativeAdData ad = nativeAd.getDuAdData();
        assertNotNull(ad);

        for (AdPlacement placement : new AdPlacement[]{AdPlacement.FULLSCREEN, AdPlacement.POPUP}) {
            final BaseCardView card = AdCardFactory.createCard(app, placement, ad);
            assertEquals(ad.getTitle(), text(card, AdViewIds.ad_title));
            assertEquals(ad.getBody(), text(card, AdViewIds.ad_desc));
            assertEquals(ad.getCallToAction(), text(card, AdViewIds.ad_dl));
            final ImageView icon = (ImageView) card.findViewById(AdViewIds.ad_icon);
            final ImageView image = (ImageView) card.findViewById(AdViewIds.ad_image);
            assertTrue(OuterTestSupport.awaitClock(() -> icon.getDrawable() != null && image.getDrawable() != null));

            final AtomicInteger clicks = new AtomicInteger();
            card.setDXClickListener(new CardClickListener() {
                @Override
                public void onCardClick() {
                    clicks.incrementAndGet();
                }
            });
            card.c();
            card.performClick();
            assertEquals(placement.name(), 1, clicks.get());
        }
    }
}
