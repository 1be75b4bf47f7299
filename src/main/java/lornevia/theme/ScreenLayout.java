/*
 * Builds one shared table of integer UI dimensions sized to the device screen. getInstance creates
 * the single instance on its first call, reads the display's density and pixel size, and passes
 * them to setMetrics. setMetrics turns the size so the width is the longer side, picks an
 * aspect-ratio bucket through the inherited computeRatio, derives a factor from the real width,
 * then calls initDimens and scaleDimens. initDimens loads the base numbers for that bucket, and
 * scaleDimens passes them through the inherited scaling helpers. The values sit in an int array
 * indexed by each LayoutDimension2 constant's ordinal and are read back through getPx or getDimen.
 */
package lornevia.theme;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The class relies on inherited state: width, height, scale, factor, snapped, ratio and the values
 * array are not declared here, but the methods of this class set them.
 */
public class ScreenLayout extends LayoutScaler {

    /**
     * Holds the single shared instance; it stays null until the first getInstance call.
     */
    private static ScreenLayout instance = null;
    /**
     * Synchronized on the class, so concurrent first calls create and initialize only one
     * instance.
     */
    public static synchronized ScreenLayout getInstance(Context context) {
        if (instance == null) {
            // Metrics are read only on the first call. Later calls ignore the given context and
            // return the same instance, so its values reflect the display as it was then unless
            // setMetrics is called again.
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)context
                    .getSystemService(Context.WINDOW_SERVICE);
            // widthPixels and heightPixels follow the current orientation. setMetrics swaps them
            // when needed, so a first call made in portrait or in landscape builds the same table.
            wm.getDefaultDisplay().getMetrics(dm);
            // The instance is assigned before setMetrics fills it. Because the method is
            // synchronized, no other getInstance caller can receive it before that call returns.
            instance = new ScreenLayout();
            instance.setMetrics(dm.density, dm.widthPixels, dm.heightPixels);
        }
        return instance;
    }
    
    /**
     * Private, so new instances come only from getInstance, which runs setMetrics on each one
     * before returning it.
     */
    private ScreenLayout() {
        // These 1280 by 720 defaults are overwritten by setMetrics straight after construction.
        width = 1280;
        height = 720;
        // There is one slot per LayoutDimension2 constant, indexed by ordinal. A slot that is
        // never written keeps Java's int default of 0.
        values = new int[LayoutDimension2.values().length];
    }
    
    // Base sizes for the detected aspect ratio, before scaling to the real screen.
    private void initDimens() {
        // This first block writes the base value for every entry that scaleDimens later touches.
        // Any ratio without its own branch below, RATIO_178 included, keeps these numbers.
        // SCREEN_WIDTH and SCREEN_HEIGHT are replaced by the real pixel size in scaleDimens, so
        // only the other entries carry through.
        setValue(LayoutDimension2.SCREEN_WIDTH, 1280);
        setValue(LayoutDimension2.SCREEN_HEIGHT, 720);
        setValue(LayoutDimension2.CONTENT_WIDTH, 1200);
        setValue(LayoutDimension2.CONTENT_HEIGHT, 674);
        setValue(LayoutDimension2.REPLAY_WIDTH, 280);
        setValue(LayoutDimension2.REPLAY_HEIGHT, 120);
        setValue(LayoutDimension2.ARRIVE_WIDTH, 280);
        setValue(LayoutDimension2.ARRIVE_HEIGHT, 120);

        setValue(LayoutDimension2.G_AUDIO_SIDE_MARGIN, 15);
        setValue(LayoutDimension2.G_COUNTDOWN_SIDE_MARGIN, 19);
        setValue(LayoutDimension2.G_COUNTDOWN_BOTTOM_MARGIN, 17);
        setValue(LayoutDimension2.G_COUNTDOWN_TEXT_SIZE, 26);
        setValue(LayoutDimension2.G_COUNTDOWN_TEXT_WIDTH, 80);
        setValue(LayoutDimension2.G_ENGAGE_WIDTH, 300);
        setValue(LayoutDimension2.G_ENGAGE_HEIGHT, 140);
        setValue(LayoutDimension2.G_AUDIO_WAVE_HEIGHT, 38);
        setValue(LayoutDimension2.G_AUDIO_MIN_HEIGHT, 8);
        setValue(LayoutDimension2.G_AUDIO_MAX_HEIGHT, 32);
        setValue(LayoutDimension2.G_AUDIO_SHDOW_SIZE, 4);
        setValue(LayoutDimension2.G_AUDIO_LONG_BAR_WIDTH, 16);
        setValue(LayoutDimension2.G_AUDIO_TUTORIAL_SIZE, 160);

        setValue(LayoutDimension2.S2_ROTATE_P_AUDIO_TOP_MARGIN, 20);
        setValue(LayoutDimension2.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 10);
        setValue(LayoutDimension2.S2_ROTATE_P_DONE_WIDTH, 140);
        setValue(LayoutDimension2.S2_ROTATE_P_DONE_HEIGHT, 80);
        setValue(LayoutDimension2.S2_ROTATE_P_ENGAGE_WIDTH, 300);
        setValue(LayoutDimension2.S2_ROTATE_P_ENGAGE_HEIGHT, 140);
        setValue(LayoutDimension2.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 35);

        setValue(LayoutDimension2.APP_IMAGE_INFO_AREA_WIDTH, 720);
        setValue(LayoutDimension2.APP_IMAGE_INFO_AREA_HEIGHT, 140);
        setValue(LayoutDimension2.APP_IMAGE_MASK_HEIGHT, 180);
        setValue(LayoutDimension2.APP_IMAGE_SIDE_MARGIN, 30);
        setValue(LayoutDimension2.APP_IMAGE_INFO_LEFT_MARGIN, 10);
        setValue(LayoutDimension2.APP_IMAGE_APP_ICON_WIDTH, 100);
        setValue(LayoutDimension2.APP_IMAGE_APP_ICON_HEIGHT, 100);
        setValue(LayoutDimension2.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 20);
        setValue(LayoutDimension2.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 30);
        setValue(LayoutDimension2.APP_IMAGE_APP_INFO_TEXT_WIDTH, 570);
        setValue(LayoutDimension2.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 30);
        setValue(LayoutDimension2.APP_IMAGE_APP_NAME_TEXT_SIZE, 32);
        setValue(LayoutDimension2.APP_IMAGE_APP_DESC_TEXT_SIZE, 30);
        setValue(LayoutDimension2.APP_IMAGE_INSTALL_WIDTH, 360);
        setValue(LayoutDimension2.APP_IMAGE_INSTALL_HEIGHT, 110);

        setValue(LayoutDimension2.APP_VIDEO_INSTALL_WIDTH, 360);
        setValue(LayoutDimension2.APP_VIDEO_INSTALL_HEIGHT, 110);
        setValue(LayoutDimension2.APP_VIDEO_INSTALL_MARGIN, 20);

        setValue(LayoutDimension2.MARQUEE_PADDING, 15);
        setValue(LayoutDimension2.MARQUEE_PADDING_RIGHT, 50);
        setValue(LayoutDimension2.MARQUEE_TEXT_SIZE, 25);
        setValue(LayoutDimension2.MARQUEE_TAG_WIDTH, 160);
        setValue(LayoutDimension2.MARQUEE_TAG_HEIGHT, 46);
        setValue(LayoutDimension2.MARQUEE_TAG_MARGIN_LEFT, 25);
        setValue(LayoutDimension2.MARQUEE_TAG_MARGIN_TOP, 12);

        setValue(LayoutDimension2.G_SKIP_WIDTH, 130);
        setValue(LayoutDimension2.G_SKIP_HEIGHT, 100);

        // The sponsor icon entries and PANORAMIC_CLOSE_SIZE get no override in any ratio branch,
        // so they start from these base numbers for every ratio.
        setValue(LayoutDimension2.AD_SPONSOR_ICON_W, 150);
        setValue(LayoutDimension2.AD_SPONSOR_ICON_H, 60);
        setValue(LayoutDimension2.AD_SPONSOR_ICON_MG, 12);
        
        setValue(LayoutDimension2.PANORAMIC_CLOSE_SIZE, 110);
        setValue(LayoutDimension2.PANORAMIC_ACTION_BUTTOM_WIDTH, 480);
        setValue(LayoutDimension2.PANORAMIC_ACTION_BUTTOM_HEIGHT, 240);
        
        {
            // ratio must already be set by computeRatio in setMetrics when this runs. Each branch
            // overwrites most entries with smaller base numbers that match its narrower base
            // SCREEN_WIDTH, while SCREEN_HEIGHT stays 720 in every case. Example: G_ENGAGE_WIDTH
            // is 300 in the base block, 290 for RATIO_167, 278 for RATIO_16 and 260 for RATIO_15.
            if (ratio == AspectRatio.RATIO_167) {
                setValue(LayoutDimension2.SCREEN_WIDTH, 1202);
                setValue(LayoutDimension2.SCREEN_HEIGHT, 720);
                setValue(LayoutDimension2.REPLAY_WIDTH, 271);
                setValue(LayoutDimension2.REPLAY_HEIGHT, 116);
                setValue(LayoutDimension2.ARRIVE_WIDTH, 271);
                setValue(LayoutDimension2.ARRIVE_HEIGHT, 116);
                setValue(LayoutDimension2.CONTENT_WIDTH, 1162);
                setValue(LayoutDimension2.CONTENT_HEIGHT, 652);
                setValue(LayoutDimension2.G_AUDIO_SIDE_MARGIN, 14);
                setValue(LayoutDimension2.G_COUNTDOWN_SIDE_MARGIN, 18);
                setValue(LayoutDimension2.G_COUNTDOWN_BOTTOM_MARGIN, 16);
                setValue(LayoutDimension2.G_COUNTDOWN_TEXT_SIZE, 25);
                setValue(LayoutDimension2.G_COUNTDOWN_TEXT_WIDTH, 77);
                setValue(LayoutDimension2.G_ENGAGE_WIDTH, 290);
                setValue(LayoutDimension2.G_ENGAGE_HEIGHT, 135);
                setValue(LayoutDimension2.G_AUDIO_WAVE_HEIGHT, 36);
                setValue(LayoutDimension2.G_AUDIO_MIN_HEIGHT, 7);
                setValue(LayoutDimension2.G_AUDIO_MAX_HEIGHT, 30);
                setValue(LayoutDimension2.G_AUDIO_SHDOW_SIZE, 3);
                setValue(LayoutDimension2.G_AUDIO_LONG_BAR_WIDTH, 15);
                setValue(LayoutDimension2.G_AUDIO_TUTORIAL_SIZE, 154);

                setValue(LayoutDimension2.S2_ROTATE_P_AUDIO_TOP_MARGIN, 19);
                setValue(LayoutDimension2.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 9);
                setValue(LayoutDimension2.S2_ROTATE_P_DONE_WIDTH, 135);
                setValue(LayoutDimension2.S2_ROTATE_P_DONE_HEIGHT, 77);
                setValue(LayoutDimension2.S2_ROTATE_P_ENGAGE_WIDTH, 290);
                setValue(LayoutDimension2.S2_ROTATE_P_ENGAGE_HEIGHT, 135);
                setValue(LayoutDimension2.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 33);

                setValue(LayoutDimension2.APP_IMAGE_INFO_AREA_WIDTH, 697);
                setValue(LayoutDimension2.APP_IMAGE_INFO_AREA_HEIGHT, 135);
                setValue(LayoutDimension2.APP_IMAGE_MASK_HEIGHT, 174);
                setValue(LayoutDimension2.APP_IMAGE_SIDE_MARGIN, 29);
                setValue(LayoutDimension2.APP_IMAGE_INFO_LEFT_MARGIN, 9);
                setValue(LayoutDimension2.APP_IMAGE_APP_ICON_WIDTH, 96);
                setValue(LayoutDimension2.APP_IMAGE_APP_ICON_HEIGHT, 96);
                setValue(LayoutDimension2.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 19);
                setValue(LayoutDimension2.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 29);
                setValue(LayoutDimension2.APP_IMAGE_APP_INFO_TEXT_WIDTH, 551);
                setValue(LayoutDimension2.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 29);
                setValue(LayoutDimension2.APP_IMAGE_APP_NAME_TEXT_SIZE, 30);
                setValue(LayoutDimension2.APP_IMAGE_APP_DESC_TEXT_SIZE, 29);
                setValue(LayoutDimension2.APP_IMAGE_INSTALL_WIDTH, 348);
                setValue(LayoutDimension2.APP_IMAGE_INSTALL_HEIGHT, 106);

                setValue(LayoutDimension2.APP_VIDEO_INSTALL_WIDTH, 348);
                setValue(LayoutDimension2.APP_VIDEO_INSTALL_HEIGHT, 106);
                setValue(LayoutDimension2.APP_VIDEO_INSTALL_MARGIN, 19);

                setValue(LayoutDimension2.MARQUEE_PADDING, 14);
                setValue(LayoutDimension2.MARQUEE_PADDING_RIGHT, 48);
                setValue(LayoutDimension2.MARQUEE_TEXT_SIZE, 24);
                setValue(LayoutDimension2.MARQUEE_TAG_WIDTH, 154);
                setValue(LayoutDimension2.MARQUEE_TAG_HEIGHT, 44);
                setValue(LayoutDimension2.MARQUEE_TAG_MARGIN_LEFT, 24);
                setValue(LayoutDimension2.MARQUEE_TAG_MARGIN_TOP, 11);

                setValue(LayoutDimension2.G_SKIP_WIDTH, 125);
                setValue(LayoutDimension2.G_SKIP_HEIGHT, 96);

                // Only the action button size of the panoramic group is overridden here;
                // PANORAMIC_CLOSE_SIZE keeps its base value of 110.
                setValue(LayoutDimension2.PANORAMIC_ACTION_BUTTOM_WIDTH, 464);
                setValue(LayoutDimension2.PANORAMIC_ACTION_BUTTOM_HEIGHT, 232);

            } else if (ratio == AspectRatio.RATIO_16) {
                // This branch covers the same entries as the RATIO_167 branch, each one a step
                // smaller. For example, CONTENT_WIDTH is 1112 here, 1162 for RATIO_167 and 1200 in
                // the base block.
                setValue(LayoutDimension2.SCREEN_WIDTH, 1152);
                setValue(LayoutDimension2.SCREEN_HEIGHT, 720);
                setValue(LayoutDimension2.REPLAY_WIDTH, 259);
                setValue(LayoutDimension2.REPLAY_HEIGHT, 111);
                setValue(LayoutDimension2.ARRIVE_WIDTH, 259);
                setValue(LayoutDimension2.ARRIVE_HEIGHT, 111);
                setValue(LayoutDimension2.CONTENT_WIDTH, 1112);
                setValue(LayoutDimension2.CONTENT_HEIGHT, 624);
                setValue(LayoutDimension2.G_AUDIO_SIDE_MARGIN, 13);
                setValue(LayoutDimension2.G_COUNTDOWN_SIDE_MARGIN, 17);
                setValue(LayoutDimension2.G_COUNTDOWN_BOTTOM_MARGIN, 15);
                setValue(LayoutDimension2.G_COUNTDOWN_TEXT_SIZE, 24);
                setValue(LayoutDimension2.G_COUNTDOWN_TEXT_WIDTH, 74);
                setValue(LayoutDimension2.G_ENGAGE_WIDTH, 278);
                setValue(LayoutDimension2.G_ENGAGE_HEIGHT, 129);
                setValue(LayoutDimension2.G_AUDIO_WAVE_HEIGHT, 35);
                setValue(LayoutDimension2.G_AUDIO_MIN_HEIGHT, 7);
                setValue(LayoutDimension2.G_AUDIO_MAX_HEIGHT, 29);
                setValue(LayoutDimension2.G_AUDIO_SHDOW_SIZE, 3);
                setValue(LayoutDimension2.G_AUDIO_LONG_BAR_WIDTH, 14);
                setValue(LayoutDimension2.G_AUDIO_TUTORIAL_SIZE, 148);


                setValue(LayoutDimension2.S2_ROTATE_P_AUDIO_TOP_MARGIN, 18);
                setValue(LayoutDimension2.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 9);
                setValue(LayoutDimension2.S2_ROTATE_P_DONE_WIDTH, 129);
                setValue(LayoutDimension2.S2_ROTATE_P_DONE_HEIGHT, 74);
                setValue(LayoutDimension2.S2_ROTATE_P_ENGAGE_WIDTH, 278);
                setValue(LayoutDimension2.S2_ROTATE_P_ENGAGE_HEIGHT, 129);
                setValue(LayoutDimension2.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 32);

                setValue(LayoutDimension2.APP_IMAGE_INFO_AREA_WIDTH, 667);
                setValue(LayoutDimension2.APP_IMAGE_INFO_AREA_HEIGHT, 129);
                setValue(LayoutDimension2.APP_IMAGE_MASK_HEIGHT, 166);
                setValue(LayoutDimension2.APP_IMAGE_SIDE_MARGIN, 27);
                setValue(LayoutDimension2.APP_IMAGE_INFO_LEFT_MARGIN, 9);
                setValue(LayoutDimension2.APP_IMAGE_APP_ICON_WIDTH, 92);
                setValue(LayoutDimension2.APP_IMAGE_APP_ICON_HEIGHT, 92);
                setValue(LayoutDimension2.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 18);
                setValue(LayoutDimension2.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 27);
                setValue(LayoutDimension2.APP_IMAGE_APP_INFO_TEXT_WIDTH, 528);
                setValue(LayoutDimension2.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 27);
                setValue(LayoutDimension2.APP_IMAGE_APP_NAME_TEXT_SIZE, 29);
                setValue(LayoutDimension2.APP_IMAGE_APP_DESC_TEXT_SIZE, 27);
                setValue(LayoutDimension2.APP_IMAGE_INSTALL_WIDTH, 333);
                setValue(LayoutDimension2.APP_IMAGE_INSTALL_HEIGHT, 101);

                setValue(LayoutDimension2.APP_VIDEO_INSTALL_WIDTH, 333);
                setValue(LayoutDimension2.APP_VIDEO_INSTALL_HEIGHT, 101);
                setValue(LayoutDimension2.APP_VIDEO_INSTALL_MARGIN, 18);



                setValue(LayoutDimension2.MARQUEE_PADDING, 13);
                setValue(LayoutDimension2.MARQUEE_PADDING_RIGHT, 46);
                setValue(LayoutDimension2.MARQUEE_TEXT_SIZE, 23);
                setValue(LayoutDimension2.MARQUEE_TAG_WIDTH, 148);
                setValue(LayoutDimension2.MARQUEE_TAG_HEIGHT, 42);
                setValue(LayoutDimension2.MARQUEE_TAG_MARGIN_LEFT, 23);
                setValue(LayoutDimension2.MARQUEE_TAG_MARGIN_TOP, 11);

                setValue(LayoutDimension2.G_SKIP_WIDTH, 120);
                setValue(LayoutDimension2.G_SKIP_HEIGHT, 92);

                setValue(LayoutDimension2.PANORAMIC_ACTION_BUTTOM_WIDTH, 444);
                setValue(LayoutDimension2.PANORAMIC_ACTION_BUTTOM_HEIGHT, 222);
            } else if (ratio == AspectRatio.RATIO_15) {
                // RATIO_15 has the narrowest base width, 1080, and the smallest numbers. For
                // example, MARQUEE_TEXT_SIZE is 21 here against 25 in the base block.
                setValue(LayoutDimension2.SCREEN_WIDTH, 1080);
                setValue(LayoutDimension2.SCREEN_HEIGHT, 720);
                setValue(LayoutDimension2.REPLAY_WIDTH, 242);
                setValue(LayoutDimension2.REPLAY_HEIGHT, 104);
                setValue(LayoutDimension2.ARRIVE_WIDTH, 242);
                setValue(LayoutDimension2.ARRIVE_HEIGHT, 104);
                setValue(LayoutDimension2.CONTENT_WIDTH, 1040);
                setValue(LayoutDimension2.CONTENT_HEIGHT, 585);
                setValue(LayoutDimension2.G_AUDIO_SIDE_MARGIN, 13);
                setValue(LayoutDimension2.G_COUNTDOWN_SIDE_MARGIN, 16);
                setValue(LayoutDimension2.G_COUNTDOWN_BOTTOM_MARGIN, 14);
                setValue(LayoutDimension2.G_COUNTDOWN_TEXT_SIZE, 22);
                setValue(LayoutDimension2.G_COUNTDOWN_TEXT_WIDTH, 69);
                setValue(LayoutDimension2.G_ENGAGE_WIDTH, 260);
                setValue(LayoutDimension2.G_ENGAGE_HEIGHT, 121);
                setValue(LayoutDimension2.G_AUDIO_WAVE_HEIGHT, 32);
                setValue(LayoutDimension2.G_AUDIO_MIN_HEIGHT, 6);
                setValue(LayoutDimension2.G_AUDIO_MAX_HEIGHT, 27);
                setValue(LayoutDimension2.G_AUDIO_SHDOW_SIZE, 3);
                setValue(LayoutDimension2.G_AUDIO_LONG_BAR_WIDTH, 13);
                setValue(LayoutDimension2.G_AUDIO_TUTORIAL_SIZE, 138);

                setValue(LayoutDimension2.S2_ROTATE_P_AUDIO_TOP_MARGIN, 17);
                setValue(LayoutDimension2.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 8);
                setValue(LayoutDimension2.S2_ROTATE_P_DONE_WIDTH, 121);
                setValue(LayoutDimension2.S2_ROTATE_P_DONE_HEIGHT, 69);
                setValue(LayoutDimension2.S2_ROTATE_P_ENGAGE_WIDTH, 260);
                setValue(LayoutDimension2.S2_ROTATE_P_ENGAGE_HEIGHT, 121);
                setValue(LayoutDimension2.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 30);

                setValue(LayoutDimension2.APP_IMAGE_INFO_AREA_WIDTH, 624);
                setValue(LayoutDimension2.APP_IMAGE_INFO_AREA_HEIGHT, 121);
                setValue(LayoutDimension2.APP_IMAGE_MASK_HEIGHT, 156);
                setValue(LayoutDimension2.APP_IMAGE_SIDE_MARGIN, 26);
                setValue(LayoutDimension2.APP_IMAGE_INFO_LEFT_MARGIN, 8);
                setValue(LayoutDimension2.APP_IMAGE_APP_ICON_WIDTH, 86);
                setValue(LayoutDimension2.APP_IMAGE_APP_ICON_HEIGHT, 86);
                setValue(LayoutDimension2.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 17);
                setValue(LayoutDimension2.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 26);
                setValue(LayoutDimension2.APP_IMAGE_APP_INFO_TEXT_WIDTH, 494);
                setValue(LayoutDimension2.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 26);
                setValue(LayoutDimension2.APP_IMAGE_APP_NAME_TEXT_SIZE, 27);
                setValue(LayoutDimension2.APP_IMAGE_APP_DESC_TEXT_SIZE, 26);
                setValue(LayoutDimension2.APP_IMAGE_INSTALL_WIDTH, 312);
                setValue(LayoutDimension2.APP_IMAGE_INSTALL_HEIGHT, 95);

                setValue(LayoutDimension2.APP_VIDEO_INSTALL_WIDTH, 312);
                setValue(LayoutDimension2.APP_VIDEO_INSTALL_HEIGHT, 95);
                setValue(LayoutDimension2.APP_VIDEO_INSTALL_MARGIN, 17);

                setValue(LayoutDimension2.MARQUEE_PADDING, 13);
                setValue(LayoutDimension2.MARQUEE_PADDING_RIGHT, 43);
                setValue(LayoutDimension2.MARQUEE_TEXT_SIZE, 21);
                setValue(LayoutDimension2.MARQUEE_TAG_WIDTH, 138);
                setValue(LayoutDimension2.MARQUEE_TAG_HEIGHT, 39);
                setValue(LayoutDimension2.MARQUEE_TAG_MARGIN_LEFT, 21);
                setValue(LayoutDimension2.MARQUEE_TAG_MARGIN_TOP, 10);

                setValue(LayoutDimension2.G_SKIP_WIDTH, 112);
                setValue(LayoutDimension2.G_SKIP_HEIGHT, 86);

                setValue(LayoutDimension2.PANORAMIC_ACTION_BUTTOM_WIDTH, 416);
                setValue(LayoutDimension2.PANORAMIC_ACTION_BUTTOM_HEIGHT, 208);
            }
        }
    }
    
    /**
     * Turns the base numbers from initDimens into device values, so it must run after initDimens
     * in the same setMetrics pass. Each entry is handed to an inherited helper by ordinal. The
     * TEXT_SIZE and COMMENT_TITLE_SIZE entries go through scaleText, and every other entry goes
     * through scaleSize.
     */
    private void scaleDimens() {
        // The screen entries are set to the oriented real pixel size rather than scaled. Example:
        // a 1080 by 1920 portrait screen stores 1920 as SCREEN_WIDTH and 1080 as SCREEN_HEIGHT.
        setValue(LayoutDimension2.SCREEN_WIDTH, this.width);
        setValue(LayoutDimension2.SCREEN_HEIGHT, this.height);

        scaleSize(LayoutDimension2.CONTENT_WIDTH);
        scaleSize(LayoutDimension2.CONTENT_HEIGHT);
        scaleSize(LayoutDimension2.G_AUDIO_SIDE_MARGIN);
        scaleSize(LayoutDimension2.G_COUNTDOWN_SIDE_MARGIN);
        scaleSize(LayoutDimension2.G_COUNTDOWN_BOTTOM_MARGIN);
        // The countdown text size goes through scaleText while its neighbours go through
        // scaleSize. Moving an entry between the two lists changes which inherited helper converts
        // it.
        scaleText(LayoutDimension2.G_COUNTDOWN_TEXT_SIZE);
        scaleSize(LayoutDimension2.G_COUNTDOWN_TEXT_WIDTH);
        scaleSize(LayoutDimension2.G_ENGAGE_WIDTH);
        scaleSize(LayoutDimension2.G_ENGAGE_HEIGHT);
        scaleSize(LayoutDimension2.G_AUDIO_WAVE_HEIGHT);
        scaleSize(LayoutDimension2.G_AUDIO_MIN_HEIGHT);
        scaleSize(LayoutDimension2.G_AUDIO_MAX_HEIGHT);
        scaleSize(LayoutDimension2.G_AUDIO_SHDOW_SIZE);
        scaleSize(LayoutDimension2.G_AUDIO_LONG_BAR_WIDTH);
        scaleSize(LayoutDimension2.G_AUDIO_TUTORIAL_SIZE);
        
        scaleSize(LayoutDimension2.S2_ROTATE_P_AUDIO_TOP_MARGIN);
        scaleSize(LayoutDimension2.S2_ROTATE_P_AUDIO_SIDE_MARGIN);
        scaleSize(LayoutDimension2.S2_ROTATE_P_DONE_WIDTH);
        scaleSize(LayoutDimension2.S2_ROTATE_P_DONE_HEIGHT);
        scaleSize(LayoutDimension2.S2_ROTATE_P_ENGAGE_WIDTH);
        scaleSize(LayoutDimension2.S2_ROTATE_P_ENGAGE_HEIGHT);
        scaleSize(LayoutDimension2.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN);
        
        scaleSize(LayoutDimension2.APP_IMAGE_INFO_AREA_WIDTH);
        scaleSize(LayoutDimension2.APP_IMAGE_INFO_AREA_HEIGHT);
        scaleSize(LayoutDimension2.APP_IMAGE_MASK_HEIGHT);
        scaleSize(LayoutDimension2.APP_IMAGE_SIDE_MARGIN);
        scaleSize(LayoutDimension2.APP_IMAGE_INFO_LEFT_MARGIN);
        scaleSize(LayoutDimension2.APP_IMAGE_APP_ICON_WIDTH);
        scaleSize(LayoutDimension2.APP_IMAGE_APP_ICON_HEIGHT);
        scaleSize(LayoutDimension2.APP_IMAGE_INFO_ICON_LEFT_MARGIN);
        scaleText(LayoutDimension2.APP_IMAGE_APP_COMMENT_TITLE_SIZE);
        scaleSize(LayoutDimension2.APP_IMAGE_APP_INFO_TEXT_WIDTH);
        scaleText(LayoutDimension2.APP_IMAGE_APP_COMMENT_TEXT_SIZE);
        scaleText(LayoutDimension2.APP_IMAGE_APP_NAME_TEXT_SIZE);
        scaleText(LayoutDimension2.APP_IMAGE_APP_DESC_TEXT_SIZE);
        scaleSize(LayoutDimension2.APP_IMAGE_INSTALL_WIDTH);
        scaleSize(LayoutDimension2.APP_IMAGE_INSTALL_HEIGHT);

        scaleSize(LayoutDimension2.APP_VIDEO_INSTALL_WIDTH);
        scaleSize(LayoutDimension2.APP_VIDEO_INSTALL_HEIGHT);
        scaleSize(LayoutDimension2.APP_VIDEO_INSTALL_MARGIN);

        scaleSize(LayoutDimension2.REPLAY_WIDTH);
        scaleSize(LayoutDimension2.REPLAY_HEIGHT);

        scaleSize(LayoutDimension2.ARRIVE_WIDTH);
        scaleSize(LayoutDimension2.ARRIVE_HEIGHT);

        scaleSize(LayoutDimension2.MARQUEE_PADDING);
        scaleSize(LayoutDimension2.MARQUEE_PADDING_RIGHT);
        scaleText(LayoutDimension2.MARQUEE_TEXT_SIZE);
        scaleSize(LayoutDimension2.MARQUEE_TAG_WIDTH);
        scaleSize(LayoutDimension2.MARQUEE_TAG_HEIGHT);
        scaleSize(LayoutDimension2.MARQUEE_TAG_MARGIN_LEFT);
        scaleSize(LayoutDimension2.MARQUEE_TAG_MARGIN_TOP);

        scaleSize(LayoutDimension2.G_SKIP_WIDTH);
        scaleSize(LayoutDimension2.G_SKIP_HEIGHT);

        scaleSize(LayoutDimension2.AD_SPONSOR_ICON_W);
        scaleSize(LayoutDimension2.AD_SPONSOR_ICON_H);
        scaleSize(LayoutDimension2.AD_SPONSOR_ICON_MG);
        
        scaleSize(LayoutDimension2.PANORAMIC_CLOSE_SIZE);
        scaleSize(LayoutDimension2.PANORAMIC_ACTION_BUTTOM_WIDTH);
        scaleSize(LayoutDimension2.PANORAMIC_ACTION_BUTTOM_HEIGHT);
    }

    /**
     * Public, so it can be called again on the shared instance with other metrics. Each call
     * recomputes ratio and factor and rebuilds every entry by running initDimens and then
     * scaleDimens.
     */
    public void setMetrics(float density, int width, int height) {
        // Density is kept as scale alongside the pixel size. scale, factor and snapped are all set
        // before initDimens and scaleDimens run.
        this.scale = density;
        this.width = width;
        this.height = height;

        // Always treat the longer side as the width.
        if (width < height) {
            // Example: width 720 and height 1280 become width 1280 and height 720. A square size
            // is left unchanged.
            this.height = width;
            this.width = height;
        }
        // snapped comes from ScreenInfo.isLargeScreen, not from the metrics passed in.
        this.snapped = ScreenInfo.isLargeScreen();

        // Receives the oriented size, longer side first. This call must stay ahead of the ratio
        // checks below and of initDimens, because both branch on ratio.
        computeRatio(this.width, this.height);

        {
            // Each divisor equals the base SCREEN_WIDTH that initDimens writes for that ratio
            // (1280, 1202, 1152, 1080), so factor is the real width over the base width. Example:
            // a RATIO_178 screen 1920 pixels wide gives 1920 / 1280 = 1.5.
            if (ratio == AspectRatio.RATIO_178) {
                this.factor = (double) this.width / (double) 1280;
            } else if (ratio == AspectRatio.RATIO_167) {
                this.factor = (double) this.width / (double) 1202;
            } else if (ratio == AspectRatio.RATIO_16) {
                this.factor = (double) this.width / (double) 1152;
            } else {
                // Every ratio other than RATIO_178, RATIO_167 and RATIO_16 lands here and divides
                // by 1080. Example: a screen 1620 pixels wide gives 1620 / 1080 = 1.5.
                this.factor = (double) this.width / (double) 1080;
            }
        }

        // initDimens must come before scaleDimens. It first resets every scaled entry to its base
        // number, so each call starts from base values whatever an earlier call left in the array.
        initDimens();
        scaleDimens();
    }
    
    
    /**
     * Gives the same result as getDimen: the stored int, with no further conversion.
     */
    public int getPx(LayoutDimension2 d) {
        return getDimen(d);
    }

    public int getDimen(LayoutDimension2 d) {
        return getValue(d);
    }
    
    /**
     * Reads by ordinal, so the array and the enum must agree in size; the constructor sizes the
     * array from LayoutDimension2.values().
     */
    private int getValue(LayoutDimension2 d) {
        return values[d.ordinal()];
    }
    
    /**
     * Writes by ordinal, and the last write to an entry wins. That is how the ratio branches in
     * initDimens override the base block.
     */
    private void setValue(LayoutDimension2 d, int value) {
        values[d.ordinal()] = value;
    }

    /**
     * Passes only the ordinal; the inherited scaleValue carries out the conversion of that slot.
     */
    private void scaleSize(LayoutDimension2 ld) {
        scaleValue(ld.ordinal());
    }

    /**
     * Text entries go to the inherited shrinkValue instead of scaleValue.
     */
    private void scaleText(LayoutDimension2 ld) {
        shrinkValue(ld.ordinal());
    }
}
