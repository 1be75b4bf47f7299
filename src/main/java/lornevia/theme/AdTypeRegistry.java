/*
 * Maps each supported ad format to the factory that builds its view, keyed by the format's enum
 * ordinal in a static SparseArray filled once at class load. After the table is filled, a second
 * array marks every registered ordinal as enabled. The two stay in step only because that loop
 * runs after the last put. Callers look up a factory with getHandler or read the enabled set with
 * getEnabledTypes.
 */
package lornevia.theme;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class AdTypeRegistry {
    /**
     * Keyed by AdFormat2.ordinal(); a second put for the same ordinal would replace the earlier
     * factory.
     */
    private static SparseArray<AdViewFactory> handlers = new SparseArray<>();
    private static SparseBooleanArray enabledTypes;

    static {
        handlers.put(AdFormat2.SPLASH2_WEBVIEW.ordinal(), new SkipWebAdViewFactory());
        handlers.put(AdFormat2.SPLASH2_VIDEO_GENERAL.ordinal(), new EndCardViewFactory());
        handlers.put(AdFormat2.SPLASH2_IMAGE_GENERAL_L.ordinal(), new SkipButtonAdViewFactory());
        handlers.put(AdFormat2.SPLASH2_IMAGE_GENERAL_P.ordinal(), new SkipButtonWidthAdViewFactory());
        handlers.put(AdFormat2.SPLASH2_VIDEO_ENDCARD.ordinal(), new RotatableVideoEndCardFactory());
        handlers.put(AdFormat2.SPLASH2_CUSTOM.ordinal(), new EmptyAdViewFactory());
        handlers.put(AdFormat2.SPLASH2_VIDEO_VPAID_ENDCARD.ordinal(), new VpaidEndCardAdViewFactory());

        handlers.put(AdFormat2.SPLASH2_VIDEO_VAST.ordinal(), new EngageViewFactory());
        handlers.put(AdFormat2.SPLASH2_VIDEO_VPAID.ordinal(), new AdViewFactoryRouter());

        handlers.put(AdFormat2.NATIVE_IMAGE.ordinal(), new NativeImageAdViewFactory());
        handlers.put(AdFormat2.NATIVE_CUSTOM.ordinal(), new NativeAdViewFactory());
        handlers.put(AdFormat2.NATIVE_VIDEO_VPAID.ordinal(), new NativeVpaidAdViewFactory());
        handlers.put(AdFormat2.NATIVE_VIDEO.ordinal(), new BaseAdViewFactory());
        handlers.put(AdFormat2.NATIVE_ANIMATION.ordinal(), new ImageSlideshowAdViewFactory());

        handlers.put(AdFormat2.CARD_ANIMATION_GENERAL.ordinal(), new ImageSlideshowFactory());
        handlers.put(AdFormat2.CARD_VIDEO_VAST.ordinal(), new VideoAdViewFactory());
        handlers.put(AdFormat2.CARD_VIDEO_GENERAL.ordinal(), new EngageAreaAdViewFactory());
        handlers.put(AdFormat2.CARD_IMAGE_POSTER.ordinal(), new BorderlessImageAdViewFactory());
        handlers.put(AdFormat2.CARD_IMAGE_GENERAL.ordinal(), new ImageAdViewFactory());
        handlers.put(AdFormat2.CARD_ANIMATION_POSTER.ordinal(), new CardPosterViewFactory());
        handlers.put(AdFormat2.CARD_CUSTOM.ordinal(), new ExternalAdViewFactory());
        handlers.put(AdFormat2.CARD_VIDEO_POSTER.ordinal(), new BasicAdViewFactory());
        handlers.put(AdFormat2.CARD_VIDEO_VPAID.ordinal(), new VpaidAdViewFactory());

        // Built from the handler keys, so a put above this loop is enough to enable its format,
        // while a put placed after the loop would register a handler that is not marked enabled.
        enabledTypes = new SparseBooleanArray();
        for (int i = 0; i < handlers.size(); i++) {
            enabledTypes.put(handlers.keyAt(i), true);
        }
    }

    public static AdViewFactory getHandler(AdFormat2 adFormat) {
        // SparseArray.get returns null for an ordinal with no registered factory, so callers must
        // handle null; a null adFormat throws NullPointerException.
        return handlers.get(adFormat.ordinal());
    }

    public static SparseBooleanArray getEnabledTypes() {
        // Returns the shared static array itself, so any change a caller makes is seen by every
        // other caller.
        return enabledTypes;
    }
}
