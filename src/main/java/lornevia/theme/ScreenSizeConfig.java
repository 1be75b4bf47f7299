/*
 * Builds a table of pixel sizes for UI elements, one int per LayoutDimension constant, fitted to
 * the device screen. getInstance creates the single instance on first use, reads the display
 * metrics and passes them to setScreenMetrics. That method turns width and height into portrait
 * order, computes a factor against the 720-pixel reference width, then runs computeRatio,
 * setDefaultSizes and computeLayoutSizes in that order. setDefaultSizes writes reference values,
 * with overrides chosen by aspect ratio. computeLayoutSizes hands each entry's index to scaleValue
 * or shrinkValue and then derives board sizes from the results, and the public getters read the
 * finished table by enum ordinal.
 */
package lornevia.theme;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Holds no fields of its own besides the singleton reference; width, height, values, scale,
 * factor, snapped and ratio come from LayoutScaler, and this class fills them in setScreenMetrics
 * and the constructor.
 */
public class ScreenSizeConfig extends LayoutScaler{
    /**
     * Synchronized so that two threads calling at once cannot both see a null instance and build
     * two tables; the Context is used only on the call that creates the instance.
     */
    public static synchronized ScreenSizeConfig getInstance(Context paramContext)
    {
        // Only the first call measures the screen; every later call returns the existing table
        // untouched, so a change in display size or orientation after that is not picked up here.
        if (instance == null)
        {
            // The constructor is private, so this is the only place an instance comes from, and it
            // is filled by setScreenMetrics before any caller can see it.
            instance = new ScreenSizeConfig();
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            // getSystemService returns Object, hence the cast; WINDOW_SERVICE is the key that
            // yields the WindowManager.
            WindowManager localWindowManager = (WindowManager)paramContext.getSystemService(Context.WINDOW_SERVICE);
            // getMetrics fills the DisplayMetrics object passed in rather than returning a new
            // one, which is why it is created empty first.
            localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
            // Density, width and height are passed as reported; setScreenMetrics, not this caller,
            // deals with a landscape display by swapping the two sides.
            instance.setScreenMetrics(localDisplayMetrics.density, localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
        }
        // The same object is returned on every call, so callers share one table of sizes.
        return instance;
    }

    /**
     * Guarded by the synchronized getInstance; no other code in the class assigns it.
     */
    private static ScreenSizeConfig instance = null;

    /**
     * Leaves every entry of values at 0 until setScreenMetrics runs, which getInstance does before
     * returning.
     */
    private ScreenSizeConfig()
    {
        // 720 by 1280 are the reference portrait dimensions that the default sizes are written
        // for; setScreenMetrics replaces both with the real screen.
        width = 720;
        height = 1280;
        // One slot per enum constant, so every LayoutDimension ordinal is a valid index into
        // values; adding a constant to the enum grows the table automatically.
        values = new int[LayoutDimension.values().length];
    }

    /**
     * To compute all layout sizes
     */
    private void computeLayoutSizes()
    {
        // The screen sides go in as real pixels and are never passed to scaleDimension, since they
        // already describe the device and are the base the derived board sizes subtract from.
        storeValue( LayoutDimension.SCREEN_W, width);
        storeValue( LayoutDimension.SCREEN_H, height);

        // Each scaleDimension call works on the reference value that setDefaultSizes just stored
        // for that key, so setDefaultSizes has to run first or the table would still hold zeros.
        scaleDimension( LayoutDimension.CLICK_RANGE );
        scaleDimension( LayoutDimension.PANORAMIC_INDICATOR_WIDTH );
        scaleDimension( LayoutDimension.PANORAMIC_INDICATOR_HEIGHT );
        scaleDimension( LayoutDimension.PANORAMIC_INDICATOR_TEXT_STROKE_WIDTH );
        scaleDimension( LayoutDimension.PANORAMIC_INDICATOR_TEXT_SIZE );
        scaleDimension( LayoutDimension.PANORAMIC_INDICATOR_CIRCLE_STROKE_WIDTH );
        scaleDimension( LayoutDimension.PANORAMIC_INDICATOR_SHADOW_SIZE );
        scaleDimension( LayoutDimension.PANORAMIC_COMPASS_SIZE );
        scaleDimension( LayoutDimension.PANORAMIC_COMPASS_RIGHT_MARGIN );
        scaleDimension( LayoutDimension.PANORAMIC_AUTO_ROTATE_X_DISTANCE );
        scaleDimension( LayoutDimension.PANORAMIC_ACTION_BUTTOM_WIDTH );
        scaleDimension( LayoutDimension.PANORAMIC_ACTION_BUTTOM_HEIGHT );
        scaleDimension( LayoutDimension.MO_TITLE_MG_T );
        scaleDimension( LayoutDimension.MO_TITLE_H );
        scaleDimension( LayoutDimension.MO_CLZ_BTN_SZ );
        scaleDimension( LayoutDimension.MO_BD_SIDE_MG );
        scaleDimension( LayoutDimension.MO_PAGE_IDX_H );
        scaleDimension( LayoutDimension.MO_PAGE_IDX_ICON_SZ );
        scaleDimension( LayoutDimension.MO_PAGE_IDX_ICON_MG );
        scaleDimension( LayoutDimension.SO_TITLE_MG_T );
        scaleDimension( LayoutDimension.SO_TITLE_H );
        scaleDimension( LayoutDimension.SO_CLZ_BTN_SZ );
        scaleDimension( LayoutDimension.SO_BD_SIDE_MG );
        scaleDimension( LayoutDimension.SO_BD_BTM_MG );
        scaleDimension( LayoutDimension.SP_V_COUNTDOWN_T_MG );
        scaleDimension( LayoutDimension.SP_V_COUNTDOWN_R_MG );
        // Text sizes go through shrinkDimension rather than scaleDimension; the one text size that
        // does not is PANORAMIC_INDICATOR_TEXT_SIZE, which is scaled like a length.
        shrinkDimension(LayoutDimension.SP_V_COUNTDOWN_TX_SZ );
        scaleDimension( LayoutDimension.SP_V_COUNTDOWN_TX_W );
        scaleDimension( LayoutDimension.CARD_V_COUNTDOWN_T_MG );
        scaleDimension( LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN );
        scaleDimension( LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN );
        shrinkDimension(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE);
        scaleDimension( LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH );
        scaleDimension( LayoutDimension.CARD_BD_W );
        scaleDimension( LayoutDimension.CARD_POSTER_BD_W );
        scaleDimension( LayoutDimension.CARD_BORDER_SZ );
        scaleDimension( LayoutDimension.CARD_MIDDLE_BORDER_SZ );
        scaleDimension( LayoutDimension.CARD_T_BTM_PD );
        scaleDimension( LayoutDimension.CARD_L_R_PD );
        scaleDimension( LayoutDimension.CARD_EC_BODY_HEIGHT );
        scaleDimension( LayoutDimension.CARD_EC_PICTURE_INTERVAL );
        scaleDimension( LayoutDimension.CARD_ANIMATION_SWIPE_BRANDCARD_HEIGHT );
        scaleDimension( LayoutDimension.CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT );
        scaleDimension( LayoutDimension.SP_AUD_CONTROL_W );
        scaleDimension( LayoutDimension.SP_AUD_CONTROL_H );
        scaleDimension( LayoutDimension.SP_REPLAY_MG_T );
        scaleDimension( LayoutDimension.SP_REPLAY_SZ );
        scaleDimension( LayoutDimension.CARD_V_SYNCHCARD_H );
        scaleDimension( LayoutDimension.BANNER_WIDTH);
        scaleDimension( LayoutDimension.BANNER_HEIGHT );
        scaleDimension( LayoutDimension.BANNER_VIDEO_MARGIN );
        scaleDimension( LayoutDimension.BANNER_VIDEO_PADDING );
        scaleDimension( LayoutDimension.BANNER_VIDEO_WIDTH );
        scaleDimension( LayoutDimension.BANNER_VIDEO_HEIGHT );


        // The MO and SO body heights of the synchcard, customcard and appcard groups are scaled
        // here but replaced below by values derived from the board heights, so only the FLIP body
        // heights keep the result of this scaling.
        scaleDimension(LayoutDimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT);
        scaleDimension(LayoutDimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT);
        scaleDimension(LayoutDimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT);
        scaleDimension(LayoutDimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        scaleDimension(LayoutDimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        scaleDimension(LayoutDimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT);

        scaleDimension(LayoutDimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        scaleDimension(LayoutDimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        scaleDimension(LayoutDimension.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        scaleDimension(LayoutDimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        scaleDimension(LayoutDimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        scaleDimension(LayoutDimension.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT);

        scaleDimension(LayoutDimension.MO_VIDEO_APPCARD_BODY_HEIGHT);
        scaleDimension(LayoutDimension.SO_VIDEO_APPCARD_BODY_HEIGHT);
        scaleDimension(LayoutDimension.FLIP_VIDEO_APPCARD_BODY_HEIGHT);
        scaleDimension(LayoutDimension.MO_VIDEO_APPCARD_CARD_HEIGHT);
        scaleDimension(LayoutDimension.SO_VIDEO_APPCARD_CARD_HEIGHT);
        scaleDimension(LayoutDimension.FLIP_VIDEO_APPCARD_CARD_HEIGHT);

        // Appname and appdesc text sizes in this group use shrinkDimension, while widths, heights
        // and margins use scaleDimension.
        scaleDimension( LayoutDimension.EXPANDABLE_APPCARD_CARD_HEIGHT );
        scaleDimension( LayoutDimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH );
        scaleDimension( LayoutDimension.EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN );
        scaleDimension( LayoutDimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN );
        shrinkDimension(LayoutDimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE);
        shrinkDimension(LayoutDimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE);
        scaleDimension( LayoutDimension.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT );

        scaleDimension( LayoutDimension.SPLASH_APPCARD_TEXT_AREA_WIDTH );
        scaleDimension( LayoutDimension.SPLASH_APPCARD_APPNAME_TOP_MARGIN );
        scaleDimension( LayoutDimension.SPLASH_APPCARD_APPNAME_LEFT_MARGIN );
        shrinkDimension( LayoutDimension.SPLASH_APPCARD_APPNAME_TEXT_SIZE );
        shrinkDimension( LayoutDimension.SPLASH_APPCARD_APPDESC_TEXT_SIZE );
        scaleDimension( LayoutDimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT );
        scaleDimension( LayoutDimension.EXPANDABLE_BRANDCARD_ICON_SIZE );
        scaleDimension( LayoutDimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH );
        scaleDimension( LayoutDimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN );
        scaleDimension( LayoutDimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN );
        shrinkDimension(LayoutDimension.EXPANDABLE_BRANDCARD_TEXT_SIZE);
        scaleDimension( LayoutDimension.EXPANDABLE_VBRANDCARD_WIDTH );

        // splash rotate view
        scaleDimension( LayoutDimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH );
        // Small and big top margins are scaled independently, so their gap grows or shrinks with
        // the same factor as the margins themselves.
        scaleDimension( LayoutDimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT );
        scaleDimension( LayoutDimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN );
        scaleDimension( LayoutDimension.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN );
        scaleDimension( LayoutDimension.SPLASH_VIDEO_ROTATE_DONE_WIDTH );
        scaleDimension( LayoutDimension.SPLASH_VIDEO_ROTATE_DONE_HEIGHT );
        scaleDimension( LayoutDimension.FLIP_VERTICAL_MG );
        scaleDimension( LayoutDimension.FLIP_SIDE_MG );
        scaleDimension( LayoutDimension.FLIP_BD_W );
        scaleDimension( LayoutDimension.FLIP_BD_H );

        //audio view
        scaleDimension( LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_TOP );
        scaleDimension( LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_LEFT );
        scaleDimension( LayoutDimension.SPLASH_AUDIO_WAVE_HEIGHT );
        scaleDimension( LayoutDimension.SPLASH_AUDIO_LONG_BAR_WIDTH );
        scaleDimension( LayoutDimension.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT );
        scaleDimension( LayoutDimension.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT );
        scaleDimension( LayoutDimension.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE );

        // The stream audio wave has the same fields as the splash wave plus an inner bar margin,
        // and each is scaled separately.
        scaleDimension( LayoutDimension.STREAM_AUDIO_WAVE_MARGIN_TOP );
        scaleDimension( LayoutDimension.STREAM_AUDIO_WAVE_MARGIN_LEFT );
        scaleDimension( LayoutDimension.STREAM_AUDIO_WAVE_HEIGHT );
        scaleDimension( LayoutDimension.STREAM_AUDIO_LONG_BAR_WIDTH );
        scaleDimension( LayoutDimension.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT );
        scaleDimension( LayoutDimension.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT );
        scaleDimension( LayoutDimension.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE );
        scaleDimension( LayoutDimension.STREAM_AUDIO_LONG_BAR_INNER_MARGIN );
        scaleDimension( LayoutDimension.SP_AUD_TUTORIAL_SIZE );

        scaleDimension( LayoutDimension.WEB_NAVGATION_BAR_H );
        scaleDimension( LayoutDimension.WEB_CLZ_BTN_SIZE );
        // Title and URL text sizes go through shrinkDimension; the bar, button, width and margin
        // entries around them are scaled as lengths.
        shrinkDimension(LayoutDimension.WEB_TITLE_TX_SIZE );
        scaleDimension( LayoutDimension.WEB_TITLE_W );
        scaleDimension( LayoutDimension.WEB_TITLE_W2 );
        scaleDimension( LayoutDimension.WEB_TITLE_MG_T );
        shrinkDimension(LayoutDimension.WEB_URL_TX_SIZE);
        scaleDimension( LayoutDimension.WEB_PROGRESS_H );
        scaleDimension( LayoutDimension.WEB_TITLE_MG_L );
        scaleDimension( LayoutDimension.WEB_DIVISION_LINE_H);
        scaleDimension( LayoutDimension.WEB_DIRECT_BTN_W);
        scaleDimension( LayoutDimension.WEB_DIRECT_BTN_H);

        scaleDimension( LayoutDimension.M_TAG_W );
        scaleDimension( LayoutDimension.MQ_TAG_H );

        scaleDimension( LayoutDimension.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN );
        scaleDimension( LayoutDimension.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN );
        scaleDimension( LayoutDimension.NATIVE_VIDEO_COUNTDOWN_MARGIN );
        scaleDimension( LayoutDimension.NATIVE_VIDEO_SPEAKER_SIZE );
        scaleDimension( LayoutDimension.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT );
        scaleDimension( LayoutDimension.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN );
        scaleDimension( LayoutDimension.CARD_VIDEO_HORN_SIZE );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH );
        // The countdown text size is shrunk while its width and margins are scaled, so the
        // relation between text and box can differ from the reference.
        shrinkDimension(LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE );

        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP );
        shrinkDimension( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE );


        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_PADDING );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT );

        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH );
        scaleDimension( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE );
        scaleDimension( LayoutDimension.WATCH_AGAIN_WIDTH );
        scaleDimension( LayoutDimension.WATCH_AGAIN_HEIGHT );

        scaleDimension( LayoutDimension.AD_ICON_SIZE );
        scaleDimension( LayoutDimension.AD_SPONSOR_ICON_W);
        scaleDimension( LayoutDimension.AD_SPONSOR_ICON_H);
        scaleDimension( LayoutDimension.AD_SPONSOR_ICON_MG );
        scaleDimension( LayoutDimension.VIEW_MORE_W );
        scaleDimension( LayoutDimension.VIEW_MORE_H );
        shrinkDimension( LayoutDimension.VIEW_MORE_TEXT_SIZE );
        scaleDimension( LayoutDimension.SKIPPABLE_SIZE );
        scaleDimension( LayoutDimension.SKIPPABLE_MARGIN );
        scaleDimension( LayoutDimension.SKIPPABLE_MASK_SIZE );
        // TOUCH_MOVING_DISTANCE is scaled like a length, so the movement threshold in pixels
        // follows the screen factor.
        scaleDimension( LayoutDimension.TOUCH_MOVING_DISTANCE );

        // Must run after the scaling above so that the pixel screen height is reduced by pixel
        // margins, not by reference values. With SCREEN_H 1280 and inputs of 50, 80 and 130,
        // MO_BD_H is 1280 - 50 - 80 - 130 = 1020.
        storeValue(LayoutDimension.MO_BD_H,  lookupValue( LayoutDimension.SCREEN_H ) - lookupValue( LayoutDimension.MO_TITLE_MG_T ) - lookupValue( LayoutDimension.MO_TITLE_H) - lookupValue( LayoutDimension.MO_PAGE_IDX_H ));
        // Same pattern for the SO board, with the bottom margin in place of the page index height;
        // with 1280, 90, 80 and 90 the result is 1280 - 90 - 80 - 90 = 1020.
        storeValue(LayoutDimension.SO_BD_H,  lookupValue( LayoutDimension.SCREEN_H ) - lookupValue( LayoutDimension.SO_TITLE_MG_T ) - lookupValue( LayoutDimension.SO_TITLE_H ) - lookupValue( LayoutDimension.SO_BD_BTM_MG ));
        // Side margin is subtracted twice, once for each side; with SCREEN_W 720 and a margin of
        // 20, MO_BD_W is 720 - 40 = 680.
        storeValue(LayoutDimension.MO_BD_W,  lookupValue( LayoutDimension.SCREEN_W ) - lookupValue( LayoutDimension.MO_BD_SIDE_MG ) * 2);
        // Uses SO_BD_SIDE_MG, which the RATIO_15 branch raises to 45; with 720 that gives 720 - 90
        // = 630 instead of 680.
        storeValue(LayoutDimension.SO_BD_W,  lookupValue( LayoutDimension.SCREEN_W ) - lookupValue( LayoutDimension.SO_BD_SIDE_MG) * 2 );

        // Overwrites the scaled body height with what is left of the board below the card; with
        // MO_BD_H 1020 and a card height of 170 the body is 1020 - 170 = 850, matching the
        // reference default. Depends on MO_BD_H and SO_BD_H having been stored just above.
        storeValue( LayoutDimension.MO_VIDEO_APPCARD_BODY_HEIGHT, lookupValue( LayoutDimension.MO_BD_H ) - lookupValue( LayoutDimension.MO_VIDEO_APPCARD_CARD_HEIGHT));
        storeValue( LayoutDimension.SO_VIDEO_APPCARD_BODY_HEIGHT, lookupValue( LayoutDimension.SO_BD_H ) - lookupValue( LayoutDimension.SO_VIDEO_APPCARD_CARD_HEIGHT));

        // Same derivation as the appcard body heights, so the three MO card types get equal body
        // heights whenever their card heights are equal.
        storeValue( LayoutDimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, lookupValue( LayoutDimension.MO_BD_H ) - lookupValue( LayoutDimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT ));
        storeValue( LayoutDimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, lookupValue( LayoutDimension.SO_BD_H ) - lookupValue( LayoutDimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT ));

        // FLIP body heights are not derived here and keep their scaled defaults, because no FLIP
        // board height is computed.
        storeValue( LayoutDimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, lookupValue( LayoutDimension.MO_BD_H ) - lookupValue( LayoutDimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT ));
        storeValue( LayoutDimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, lookupValue( LayoutDimension.SO_BD_H ) - lookupValue( LayoutDimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT ));

        // Centres the card horizontally: screen width minus card width and both borders, split
        // between the two sides. With 720, 680 and 3 the value is (720 - 680 - 6) / 2 = 17;
        // integer division drops any odd pixel, and this replaces the scaled default stored for
        // the key.
        storeValue( LayoutDimension.CARD_L_R_PD,   (lookupValue( LayoutDimension.SCREEN_W ) - lookupValue( LayoutDimension.CARD_BD_W) - lookupValue( LayoutDimension.CARD_BORDER_SZ ) * 2) / 2);

    }

    /**
     * Writes reference values for the 720-wide layout, then lets the branch matching ratio
     * overwrite some of them; since each storeValue replaces the slot, the ratio-specific value
     * wins and keys a branch does not touch keep the base default. Runs on every setScreenMetrics
     * call, so scaling always starts again from these numbers.
     */
    private void setDefaultSizes()
    {
        /*********************************** misc. components ****************************************/

        storeValue( LayoutDimension.SCREEN_W, 720);
        // Placeholders only: computeLayoutSizes replaces both screen entries with the real pixel
        // sides before anything reads them.
        storeValue( LayoutDimension.SCREEN_H, 1280);

        // Every number below is in reference units for a 720-pixel-wide screen, not device pixels;
        // scaling happens afterwards in computeLayoutSizes.
        storeValue( LayoutDimension.CLICK_RANGE, 15);
        storeValue( LayoutDimension.PANORAMIC_INDICATOR_WIDTH, 300);
        storeValue( LayoutDimension.PANORAMIC_INDICATOR_HEIGHT, 300);
        storeValue( LayoutDimension.PANORAMIC_INDICATOR_TEXT_STROKE_WIDTH, 5);
        storeValue( LayoutDimension.PANORAMIC_INDICATOR_TEXT_SIZE, 45);
        storeValue( LayoutDimension.PANORAMIC_INDICATOR_CIRCLE_STROKE_WIDTH, 5);
        storeValue( LayoutDimension.PANORAMIC_INDICATOR_SHADOW_SIZE, 5);
        storeValue( LayoutDimension.PANORAMIC_COMPASS_SIZE, 60);
        storeValue( LayoutDimension.PANORAMIC_COMPASS_RIGHT_MARGIN, 24);
        storeValue( LayoutDimension.PANORAMIC_AUTO_ROTATE_X_DISTANCE, 80);
        storeValue( LayoutDimension.PANORAMIC_ACTION_BUTTOM_WIDTH, 440);
        storeValue( LayoutDimension.PANORAMIC_ACTION_BUTTOM_HEIGHT, 220);
        //  instantiate the default board sizes
        storeValue( LayoutDimension.MO_TITLE_MG_T, 50);
        storeValue( LayoutDimension.MO_TITLE_H, 80);
        storeValue( LayoutDimension.MO_BD_SIDE_MG,  20);
        storeValue( LayoutDimension.MO_CLZ_BTN_SZ, 80);
        storeValue( LayoutDimension.MO_PAGE_IDX_H, 130);
        storeValue( LayoutDimension.MO_PAGE_IDX_ICON_SZ, 24);
        storeValue( LayoutDimension.MO_PAGE_IDX_ICON_MG, 18);
        storeValue( LayoutDimension.SO_TITLE_MG_T, 90);
        storeValue( LayoutDimension.SO_TITLE_H, 80);
        storeValue( LayoutDimension.SO_BD_SIDE_MG, 20);
        storeValue( LayoutDimension.SO_CLZ_BTN_SZ, 80);
        storeValue( LayoutDimension.SO_BD_BTM_MG, 90);
        // CARD_BD_W and CARD_BORDER_SZ feed the CARD_L_R_PD formula in computeLayoutSizes, whose
        // result replaces the 18 stored two lines below.
        storeValue( LayoutDimension.CARD_BD_W, 680);
        storeValue( LayoutDimension.CARD_POSTER_BD_W, 720);
        storeValue( LayoutDimension.CARD_BORDER_SZ, 3);
        storeValue( LayoutDimension.CARD_MIDDLE_BORDER_SZ, 2);
        storeValue( LayoutDimension.CARD_T_BTM_PD, 10);
        storeValue( LayoutDimension.CARD_L_R_PD, 18);
        storeValue( LayoutDimension.CARD_EC_BODY_HEIGHT, 480);
        storeValue( LayoutDimension.CARD_EC_PICTURE_INTERVAL, 15);
        storeValue( LayoutDimension.CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT, 380);
        storeValue( LayoutDimension.CARD_ANIMATION_SWIPE_BRANDCARD_HEIGHT, 100);
        storeValue( LayoutDimension.FLIP_VERTICAL_MG, 57);
        storeValue( LayoutDimension.FLIP_SIDE_MG, 20);
        storeValue( LayoutDimension.FLIP_BD_W, 680);
        // FLIP_BD_H is scaled on its own and is not derived from the screen height, unlike MO_BD_H
        // and SO_BD_H.
        storeValue( LayoutDimension.FLIP_BD_H, 1020);
        storeValue( LayoutDimension.SP_V_COUNTDOWN_T_MG, 15);
        storeValue( LayoutDimension.SP_V_COUNTDOWN_R_MG, 19);
        storeValue( LayoutDimension.SP_V_COUNTDOWN_TX_SZ, 26);
        storeValue( LayoutDimension.SP_V_COUNTDOWN_TX_W, 94);
        storeValue( LayoutDimension.CARD_V_COUNTDOWN_T_MG, 15);
        storeValue( LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN, 15);
        storeValue( LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN, 15);
        storeValue( LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE, 22);
        storeValue( LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH, 90);
        storeValue( LayoutDimension.SP_AUD_CONTROL_W, 180);
        storeValue( LayoutDimension.SP_AUD_CONTROL_H, 100);
        storeValue( LayoutDimension.SP_REPLAY_MG_T, 380);
        storeValue( LayoutDimension.SP_REPLAY_SZ, 110);

        storeValue( LayoutDimension.SPLASH_APPCARD_TEXT_AREA_WIDTH, 400);
        storeValue( LayoutDimension.SPLASH_APPCARD_APPNAME_TOP_MARGIN, 30);
        storeValue( LayoutDimension.SPLASH_APPCARD_APPNAME_LEFT_MARGIN, 30);
        storeValue( LayoutDimension.SPLASH_APPCARD_APPNAME_TEXT_SIZE, 28);
        storeValue( LayoutDimension.SPLASH_APPCARD_APPDESC_TEXT_SIZE, 26);
        storeValue( LayoutDimension.EXPANDABLE_APPCARD_CARD_HEIGHT, 164);
        storeValue( LayoutDimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH, 393);
        storeValue( LayoutDimension.EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN, 20);
        storeValue( LayoutDimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN, 30);
        storeValue( LayoutDimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE, 28);
        storeValue( LayoutDimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE, 26);
        storeValue( LayoutDimension.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT, 100);
        storeValue( LayoutDimension.BANNER_WIDTH, 720);
        storeValue( LayoutDimension.BANNER_HEIGHT, 140);
        storeValue( LayoutDimension.BANNER_VIDEO_MARGIN, 10);
        storeValue( LayoutDimension.BANNER_VIDEO_PADDING, 1);
        storeValue( LayoutDimension.BANNER_VIDEO_WIDTH, 212);
        storeValue( LayoutDimension.BANNER_VIDEO_HEIGHT, 118);
        storeValue( LayoutDimension.CARD_V_SYNCHCARD_H, 103);

        storeValue( LayoutDimension.EXPANDABLE_VBRANDCARD_WIDTH, 340);
        storeValue( LayoutDimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT, 123);
        storeValue( LayoutDimension.EXPANDABLE_BRANDCARD_ICON_SIZE, 92);
        storeValue( LayoutDimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH, 525);
        storeValue( LayoutDimension.EXPANDABLE_BRANDCARD_TEXT_SIZE, 28);
        storeValue( LayoutDimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN, 20);
        storeValue( LayoutDimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN, 133);

        storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH, 600);
        storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT, 340);
        storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 300);
        storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 430);
        storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_DONE_WIDTH, 80);
        storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_DONE_HEIGHT, 140);

        storeValue( LayoutDimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
        storeValue( LayoutDimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
        storeValue( LayoutDimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
        // The MO and SO body heights stored in this block are later replaced by derived values, so
        // changing them has no effect on what getters return; only the FLIP entries are used as
        // written.
        storeValue( LayoutDimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
        storeValue( LayoutDimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
        storeValue( LayoutDimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);

        storeValue(LayoutDimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
        storeValue(LayoutDimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
        storeValue(LayoutDimension.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
        storeValue(LayoutDimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
        storeValue(LayoutDimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
        storeValue(LayoutDimension.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);

        storeValue(LayoutDimension.MO_VIDEO_APPCARD_BODY_HEIGHT, 850);
        storeValue(LayoutDimension.SO_VIDEO_APPCARD_BODY_HEIGHT, 850);
        storeValue(LayoutDimension.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 850);
        storeValue(LayoutDimension.MO_VIDEO_APPCARD_CARD_HEIGHT, 170);
        storeValue(LayoutDimension.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
        storeValue(LayoutDimension.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 170);


        storeValue( LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_TOP, 10 );
        storeValue( LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_LEFT, 15 );
        storeValue( LayoutDimension.SPLASH_AUDIO_WAVE_HEIGHT, 40 );
        storeValue( LayoutDimension.SPLASH_AUDIO_LONG_BAR_WIDTH, 15 );
        storeValue( LayoutDimension.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT, 8 );
        storeValue( LayoutDimension.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT, 32 );
        storeValue( LayoutDimension.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE, 4 );

        storeValue( LayoutDimension.STREAM_AUDIO_WAVE_MARGIN_TOP, 10 );
        storeValue( LayoutDimension.STREAM_AUDIO_WAVE_MARGIN_LEFT, 10 );
        storeValue( LayoutDimension.STREAM_AUDIO_WAVE_HEIGHT, 32 );
        storeValue( LayoutDimension.STREAM_AUDIO_LONG_BAR_WIDTH, 12 );
        storeValue( LayoutDimension.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT, 6 );
        storeValue( LayoutDimension.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT, 24 );
        storeValue( LayoutDimension.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE, 4 );
        storeValue( LayoutDimension.STREAM_AUDIO_LONG_BAR_INNER_MARGIN, 2 );
        storeValue( LayoutDimension.SP_AUD_TUTORIAL_SIZE, 160);

        storeValue( LayoutDimension.WEB_NAVGATION_BAR_H, 98);
        storeValue( LayoutDimension.WEB_CLZ_BTN_SIZE, 98);       /* same size as the navigation bar */
        storeValue( LayoutDimension.WEB_TITLE_TX_SIZE, 28);
        storeValue( LayoutDimension.WEB_TITLE_W,  580);
        storeValue( LayoutDimension.WEB_TITLE_W2,  420);
        storeValue( LayoutDimension.WEB_TITLE_MG_T, 14);
        storeValue( LayoutDimension.WEB_URL_TX_SIZE, 20);
        storeValue( LayoutDimension.WEB_PROGRESS_H, 10);
        storeValue( LayoutDimension.WEB_TITLE_MG_L, 26);
        storeValue( LayoutDimension.WEB_DIVISION_LINE_H, 2);
        storeValue(LayoutDimension.WEB_DIRECT_BTN_W, 90);
        storeValue(LayoutDimension.WEB_DIRECT_BTN_H, 98);
        storeValue( LayoutDimension.M_TAG_W, 164);
        storeValue( LayoutDimension.MQ_TAG_H, 47);
        storeValue( LayoutDimension.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN, 15 );
        storeValue( LayoutDimension.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN, 15 );
        storeValue( LayoutDimension.NATIVE_VIDEO_COUNTDOWN_MARGIN, 15 );
        storeValue( LayoutDimension.NATIVE_VIDEO_SPEAKER_SIZE, 100 );
        storeValue( LayoutDimension.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT, 90 );
        storeValue( LayoutDimension.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN, 90 );
        storeValue( LayoutDimension.CARD_VIDEO_HORN_SIZE, 100 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 20 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 88 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 28 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 550 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 160 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 46 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 25 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 12 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 25 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_PADDING, 15 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 30 );

        storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 38 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 15 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 8 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 32 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 16 );
        storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 4 );

        storeValue( LayoutDimension.WATCH_AGAIN_WIDTH, 120);
        storeValue( LayoutDimension.WATCH_AGAIN_HEIGHT, 120);
        storeValue(LayoutDimension.AD_ICON_SIZE, 30);
        storeValue( LayoutDimension.AD_SPONSOR_ICON_W,100);
        storeValue( LayoutDimension.AD_SPONSOR_ICON_H, 40);
        storeValue( LayoutDimension.AD_SPONSOR_ICON_MG, 12);
        storeValue(LayoutDimension.VIEW_MORE_W, 320);
        storeValue(LayoutDimension.VIEW_MORE_H, 88);
        storeValue(LayoutDimension.VIEW_MORE_TEXT_SIZE, 36);
        storeValue(LayoutDimension.SKIPPABLE_SIZE, 50);
        storeValue(LayoutDimension.SKIPPABLE_MARGIN, 15);
        storeValue(LayoutDimension.SKIPPABLE_MASK_SIZE, 80);
        storeValue(LayoutDimension.TOUCH_MOVING_DISTANCE, 9);             // touch event distance

        // ratio-specific overrides of the defaults above
        if ( ratio == AspectRatio.RATIO_167 )
        {
            // Reached only when computeRatio has already set ratio, since setScreenMetrics calls
            // it before this method; when ratio equals none of the three constants the base
            // defaults above stay as they are.
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 19 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 83 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 26 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 522 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 152 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 43 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 23 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 11 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 23 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_PADDING, 14 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 28 );

            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 36 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 14 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 7 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 30 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 15 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 3 );

            // These inputs change the derived MO board; with an unscaled SCREEN_H of 1280 the
            // board height becomes 1280 - 30 - 80 - 102 = 1068 instead of 1020.
            storeValue( LayoutDimension.MO_TITLE_MG_T, 30 );
            storeValue( LayoutDimension.MO_PAGE_IDX_H, 102 );
            storeValue( LayoutDimension.MO_BD_SIDE_MG,  30 );
            // splash rotate
            storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 290);
            storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 400);
            // flip page
            storeValue( LayoutDimension.FLIP_VERTICAL_MG, 18);
            storeValue( LayoutDimension.SO_TITLE_MG_T, 51);
            storeValue( LayoutDimension.SO_BD_BTM_MG, 51);
            // The MO card height drops to 165, so the derived MO body height is five pixels larger
            // than with 170 for the same board height; the 855 stored below is replaced by that
            // derived value.
            storeValue(LayoutDimension.MO_VIDEO_APPCARD_CARD_HEIGHT, 165);
            storeValue(LayoutDimension.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
            storeValue(LayoutDimension.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 170);
            storeValue(LayoutDimension.MO_VIDEO_APPCARD_BODY_HEIGHT, 855);
            storeValue(LayoutDimension.SO_VIDEO_APPCARD_BODY_HEIGHT, 850);
            storeValue(LayoutDimension.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 850);

            storeValue(LayoutDimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 165);
            storeValue(LayoutDimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
            storeValue(LayoutDimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
            storeValue(LayoutDimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 855);
            storeValue(LayoutDimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
            storeValue(LayoutDimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);

            storeValue(LayoutDimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 165);
            storeValue(LayoutDimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
            storeValue(LayoutDimension.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
            storeValue(LayoutDimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 855);
            storeValue(LayoutDimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
            storeValue(LayoutDimension.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
        }
        else if ( ratio == AspectRatio.RATIO_16 )
        {
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 18 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 80 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 25 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 504 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 146 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 42 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 22 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 12 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 22 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_PADDING, 13 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 27 );

            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 34 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 13 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 7 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 29 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 14 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 3 );

            storeValue( LayoutDimension.MO_TITLE_MG_T, 50 );
            // A title height of 0 takes the title out of the MO_BD_H subtraction, leaving only the
            // top margin and page index height; with 1280, 50 and 112 the board is 1118.
            storeValue( LayoutDimension.MO_TITLE_H, 0 );
            storeValue( LayoutDimension.MO_PAGE_IDX_H, 112 );
            storeValue( LayoutDimension.MO_BD_SIDE_MG,  30 );
            // splash rotate
            storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 290);
            storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 340);
            // flip page
            storeValue( LayoutDimension.FLIP_VERTICAL_MG, 12);
            // FLIP side margin and board width are set together, and 43 * 2 + 634 = 720 fills the
            // reference width exactly.
            storeValue( LayoutDimension.FLIP_SIDE_MG, 43);
            storeValue( LayoutDimension.FLIP_BD_W, 634);
            storeValue( LayoutDimension.FLIP_BD_H, 950);
            // Equal top and bottom SO margins of 26 give an unscaled SO_BD_H of 1280 - 26 - 80 -
            // 26 = 1148.
            storeValue( LayoutDimension.SO_TITLE_MG_T, 26);
            storeValue( LayoutDimension.SO_BD_BTM_MG, 26);
            storeValue( LayoutDimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 792);
            storeValue(LayoutDimension.MO_VIDEO_APPCARD_CARD_HEIGHT, 165);
            storeValue(LayoutDimension.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
            storeValue(LayoutDimension.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 158);
            storeValue(LayoutDimension.MO_VIDEO_APPCARD_BODY_HEIGHT, 785);
            storeValue(LayoutDimension.SO_VIDEO_APPCARD_BODY_HEIGHT, 780);
            storeValue(LayoutDimension.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 792);

            storeValue(LayoutDimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 165);
            storeValue(LayoutDimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
            storeValue(LayoutDimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 158);
            storeValue(LayoutDimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 785);
            // Like the other MO and SO body heights, this value is replaced in computeLayoutSizes
            // by SO_BD_H minus the SO synchcard card height.
            storeValue(LayoutDimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 580);
            storeValue(LayoutDimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 792);

            storeValue(LayoutDimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 165);
            storeValue(LayoutDimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
            storeValue(LayoutDimension.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 158);
            storeValue(LayoutDimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 785);
            storeValue(LayoutDimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 580);
            storeValue(LayoutDimension.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 792);
        }
        else if ( ratio == AspectRatio.RATIO_15 )
        {
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 17 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 75 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 24 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 472 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 137 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 39 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 21 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 10 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 21 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_PADDING, 12 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 25 );

            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 32 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 12 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 6 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 27 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 13 );
            storeValue( LayoutDimension.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 3 );

            storeValue( LayoutDimension.MO_TITLE_MG_T, 20 );
            storeValue( LayoutDimension.MO_TITLE_H, 0 );
            // With MO_TITLE_H at 0 and margins of 20 and 100, an unscaled MO_BD_H is 1280 - 20 -
            // 100 = 1160.
            storeValue( LayoutDimension.MO_PAGE_IDX_H, 100);
            storeValue( LayoutDimension.MO_BD_SIDE_MG,  40 );
            // splash rotate
            storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 282);
            storeValue( LayoutDimension.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 302);
            // flip page
            storeValue( LayoutDimension.FLIP_VERTICAL_MG,   17);
            // 60 * 2 + 600 = 720, so the FLIP board and its side margins again span the reference
            // width.
            storeValue( LayoutDimension.FLIP_SIDE_MG,   60);
            storeValue( LayoutDimension.FLIP_BD_W,  600);
            storeValue( LayoutDimension.FLIP_BD_H,  900);
            // Only this branch changes the SO title height and close button size; both drop to 74,
            // and the smaller title raises SO_BD_H accordingly.
            storeValue( LayoutDimension.SO_TITLE_H, 74);
            storeValue( LayoutDimension.SO_CLZ_BTN_SZ, 74);
            storeValue( LayoutDimension.SO_TITLE_MG_T, 30);
            storeValue( LayoutDimension.SO_BD_BTM_MG, 30);
            // A wider SO side margin narrows the derived SO_BD_W; with 720 the board becomes 630
            // wide.
            storeValue( LayoutDimension.SO_BD_SIDE_MG,  45);

            storeValue(LayoutDimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 160);
            storeValue(LayoutDimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 158);
            storeValue(LayoutDimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 150);
            storeValue(LayoutDimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 740);
            storeValue(LayoutDimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 742);
            storeValue(LayoutDimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 750);

            storeValue(LayoutDimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 160);
            storeValue(LayoutDimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 158);
            storeValue(LayoutDimension.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 150);
            storeValue(LayoutDimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 740);
            storeValue(LayoutDimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 742);
            storeValue(LayoutDimension.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 750);

            storeValue(LayoutDimension.MO_VIDEO_APPCARD_CARD_HEIGHT, 160);
            storeValue(LayoutDimension.SO_VIDEO_APPCARD_CARD_HEIGHT, 158);
            storeValue(LayoutDimension.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 150);
            storeValue(LayoutDimension.MO_VIDEO_APPCARD_BODY_HEIGHT, 740);
            storeValue(LayoutDimension.SO_VIDEO_APPCARD_BODY_HEIGHT, 742);
            storeValue(LayoutDimension.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 750);
        }
    }
    /**
     * Public, so it can be called again on the singleton; each call re-stores the defaults and
     * rescales, so results do not pile up from earlier calls. It is not synchronized, so it should
     * not run while other threads read sizes.
     */
    public void setScreenMetrics(float d, int screenWidth, int screenHeight)
    {
        // d is kept in scale as given; getInstance passes the display density here.
        this.scale      = d;
        this.width      = screenWidth;
        this.height     = screenHeight;

        // Keeps width as the shorter side so the layout is always computed for portrait; for 1920
        // by 1080 the fields become width 1080 and height 1920. When the sides are equal nothing
        // is swapped.
        if (width > height)
        {
            // Swaps from the parameters, not the fields, because the fields were already
            // overwritten three lines above.
            this.height = screenWidth;
            this.width  = screenHeight;
        }

        // 720.0 forces floating-point division against the reference width; 1080 gives 1.5 and 480
        // gives about 0.667, where integer division would give 1 and 0.
        factor = width / 720.0;
        snapped = ScreenInfo.isLargeScreen();
        // Height comes first and width second in this call, both already in portrait order after
        // the swap above.
        computeRatio(height, width);
        // The order is required: setDefaultSizes reads ratio, so it follows computeRatio, and
        // computeLayoutSizes scales what setDefaultSizes stored, so it comes last.
        setDefaultSizes();
        computeLayoutSizes();
    }
    /***********************************************************************************************
     * Helper functions to get a layout value in an easier way
     */
    public int getPx(LayoutDimension id)
    {
        // getPx, getSize, getDimen and getDimension all return the same table entry; none converts
        // units on read.
        return getDimension(id);
    }

    public int getSize(LayoutDimension id)
    {
        return getDimension(id);
    }

    public int getDimen(LayoutDimension id)
    {
        return getDimension(id);
    }

    public int getDimension(LayoutDimension id)
    {
        // Returns whatever computeLayoutSizes left in the slot, which for screen sides and derived
        // board sizes is already in device pixels.
        return lookupValue(id);
    }

    private int lookupValue(LayoutDimension id)
    {
        // Indexed by ordinal, so the enum's constant order only has to match between store and
        // lookup within one run, which it does because both use ordinal().
        return values[id.ordinal()];
    }

    private void storeValue(LayoutDimension id, int value)
    {
        // Overwrites without checks; a later store to the same key replaces the earlier one, which
        // is what lets the ratio branches and the derived sizes take effect.
        values[id.ordinal()] = value;
    }

    private void scaleDimension(LayoutDimension id)
    {
        // Passes the ordinal to the superclass, so scaleValue works on the same values slot that
        // storeValue and lookupValue use.
        scaleValue(id.ordinal());
    }

    private void shrinkDimension(LayoutDimension id)
    {
        // Uses the same ordinal indexing as scaleDimension; the two differ only in which
        // superclass method receives the index.
        shrinkValue(id.ordinal());
    }
}
