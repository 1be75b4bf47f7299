/*
 * Computes pixel sizes for ad layout elements from the device screen and serves them by
 * AdLayoutDimension key. getInstance creates one shared ScreenScaler on its first call, reads the
 * display metrics and passes density and pixel size to configure. configure puts the sides in
 * portrait order and classifies the aspect ratio. It then picks a scale factor, fills the values
 * table with per-ratio base numbers and hands each entry to inherited scaling routines. Callers
 * read entries through getPx or getSize, which index the table by enum ordinal. The table, sides,
 * ratio and factor are inherited fields, so lookups give nonzero sizes only after configure has
 * run.
 */
package lornevia.theme;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The only constructor is private, so getInstance is the sole way to get an object here, and every
 * caller shares the table filled by the configure call made there.
 */
public class ScreenScaler extends LayoutScaler {
    /**
     * Stays null until the first getInstance call and is never reset in this class, so the screen
     * read at that moment defines the shared sizes unless configure is called again.
     */
    private static ScreenScaler instance = null;

    /**
     * Synchronized on the class, so two threads racing on the first call cannot each create and
     * configure a separate object. The context is used only on that first call; later calls return
     * the existing instance and ignore the argument, so passing a different context has no effect.
     */
    public static synchronized ScreenScaler getInstance(Context context) {
        if (instance == null) {
            // instance is assigned before configure runs, but only this synchronized method hands
            // it out, so no caller gets the object through getInstance while it is still
            // half-built.
            instance = new ScreenScaler();
            // The metrics object starts empty and is filled in place by getMetrics on the default
            // display of the window service; its fields are only read after that call.
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Raw pixel width and height are passed in whatever orientation the display reports;
            // configure swaps them when the width is the longer side.
            instance.configure(dm.density, dm.widthPixels, dm.heightPixels);
        }
        return instance;
    }

    /**
     * Starts from a 720x1280 portrait default and allocates one int slot per AdLayoutDimension
     * constant, so every ordinal is a valid index into values. Each slot stays zero until
     * setBaseSizes stores a number in it.
     */
    private ScreenScaler() {
        this.width = 720;
        this.height = 1280;
        this.values = new int[AdLayoutDimension.values().length];
    }

    // Base sizes are given for a 720x1280 layout; other aspect ratios override some of them.
    private void setBaseSizes() {
        // Base numbers are written unconditionally first and the ratio branches below overwrite a
        // subset of them. A ratio matching none of the three branches, such as RATIO_178, keeps
        // exactly these base numbers.
        storeSize(AdLayoutDimension.CONTENT_WIDTH, 680);
        // CONTENT_HEIGHT and IMAGE_GENERAL_HEIGHT get the same number here and in every ratio
        // branch (1220 base, 1160, 1120, 1048), so changing one without the other breaks that
        // pairing.
        storeSize(AdLayoutDimension.CONTENT_HEIGHT, 1220);
        storeSize(AdLayoutDimension.IMAGE_GENERAL_HEIGHT, 1220);
        // G_ENGAGE_WIDTH matches CONTENT_WIDTH in the base set and in each branch (680, 646, 624,
        // 584).
        storeSize(AdLayoutDimension.G_ENGAGE_WIDTH, 680);
        storeSize(AdLayoutDimension.G_ENGAGE_HEIGHT, 120);
        storeSize(AdLayoutDimension.G_COUNTDOWN_SIDE_MARGIN, 20);
        storeSize(AdLayoutDimension.G_COUNTDOWN_TEXT_SIZE, 28);
        storeSize(AdLayoutDimension.G_COUNTDOWN_TEXT_WIDTH, 88);
        storeSize(AdLayoutDimension.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 44);
        storeSize(AdLayoutDimension.G_AUDIO_SIDE_MARGIN, 15);
        storeSize(AdLayoutDimension.G_AUDIO_WAVE_HEIGHT, 38);
        storeSize(AdLayoutDimension.G_AUDIO_MIN_HEIGHT, 8);
        storeSize(AdLayoutDimension.G_AUDIO_MAX_HEIGHT, 32);
        storeSize(AdLayoutDimension.G_AUDIO_SHDOW_SIZE, 4);
        storeSize(AdLayoutDimension.G_AUDIO_LONG_BAR_WIDTH, 16);
        storeSize(AdLayoutDimension.G_AUDIO_TUTORIAL_SIZE, 160);
        storeSize(AdLayoutDimension.APP_IMAGE_HEIGHT, 1100);
        storeSize(AdLayoutDimension.APP_IMAGE_MASK_HEIGHT, 180);
        storeSize(AdLayoutDimension.APP_IMAGE_INSTALL_HEIGHT, 120);
        storeSize(AdLayoutDimension.APP_IMAGE_INFO_AREA_HEIGHT, 120);
        storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_WIDTH, 100);
        storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_HEIGHT, 100);
        storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_SIDE_MARGIN, 30);
        storeSize(AdLayoutDimension.APP_IMAGE_APP_INFO_TEXT_MARGIN, 30);
        storeSize(AdLayoutDimension.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 30);
        storeSize(AdLayoutDimension.APP_IMAGE_APP_INFO_TEXT_WIDTH, 490);
        storeSize(AdLayoutDimension.APP_IMAGE_APP_DESC_TEXT_SIZE, 30);
        storeSize(AdLayoutDimension.APP_IMAGE_APP_NAME_TEXT_SIZE, 32);
        storeSize(AdLayoutDimension.ROTATE_VIDEO_WIDTH, 640);
        storeSize(AdLayoutDimension.ROTATE_VIDEO_HEIGHT, 360);
        storeSize(AdLayoutDimension.ROTATE_AUDIO_TUTORIAL_SIZE, 140);
        storeSize(AdLayoutDimension.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 372);
        // In the base numbers the border is 2 wider and 4 taller than the rotated video (642x364
        // against 640x360), and its top margin 260 is 2 less than the video's 262, so the video
        // starts 2 px below the border's top. The RATIO_167 and RATIO_16 branches keep these
        // offsets; RATIO_15 keeps the width and margin gaps but its border is only 3 taller (312
        // against 309).
        storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_WIDTH, 642);
        storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_HEIGHT, 364);
        storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_MARGIN_TOP, 260);
        storeSize(AdLayoutDimension.ROTATE_VIDEO_MARGIN_TOP, 262);
        // REPLAY and ARRIVE share the same width and height here and in every ratio branch
        // (280x120 base); only their top margins differ, 475 against 30.
        storeSize(AdLayoutDimension.REPLAY_WIDTH, 280);
        storeSize(AdLayoutDimension.REPLAY_HEIGHT, 120);
        storeSize(AdLayoutDimension.ARRIVE_WIDTH, 280);
        storeSize(AdLayoutDimension.ARRIVE_HEIGHT, 120);
        storeSize(AdLayoutDimension.MARQUEE_PADDING, 15);
        storeSize(AdLayoutDimension.MARQUEE_PADDING_RIGHT, 30);
        storeSize(AdLayoutDimension.MARQUEE_TEXT_SIZE, 25);
        storeSize(AdLayoutDimension.MARQUEE_TAG_WIDTH, 160);
        storeSize(AdLayoutDimension.MARQUEE_TAG_HEIGHT, 46);
        storeSize(AdLayoutDimension.MARQUEE_TAG_MARGIN_LEFT, 25);
        storeSize(AdLayoutDimension.MARQUEE_TAG_MARGIN_TOP, 12);
        storeSize(AdLayoutDimension.MARQUEE_TEXT_WIDTH, 550);
        storeSize(AdLayoutDimension.G_SKIP_WIDTH, 130);
        storeSize(AdLayoutDimension.G_SKIP_HEIGHT, 100);
        storeSize(AdLayoutDimension.REPLAY_TOP_MARGIN, 475);
        storeSize(AdLayoutDimension.ARRIVE_TOP_MARGIN, 30);
        // The sponsor icon, panoramic close button, splash speaker and splash wifi-tag entries
        // from here down are not overridden in any ratio branch, so every aspect ratio starts from
        // the same base number for them.
        storeSize(AdLayoutDimension.AD_SPONSOR_ICON_W, 150);
        storeSize(AdLayoutDimension.AD_SPONSOR_ICON_H, 60);
        storeSize(AdLayoutDimension.AD_SPONSOR_ICON_MG, 12);
        storeSize(AdLayoutDimension.PANORAMIC_CLOSE_SIZE, 110);
        storeSize(AdLayoutDimension.PANORAMIC_ACTION_BUTTOM_WIDTH, 480);
        storeSize(AdLayoutDimension.PANORAMIC_ACTION_BUTTOM_HEIGHT, 240);
        storeSize(AdLayoutDimension.SPLASH_SPEAKER_WIDTH, 40);
        storeSize(AdLayoutDimension.SPLASH_SPEAKER_HEIGHT, 32);
        storeSize(AdLayoutDimension.SPLASH_SPEAKER_LEFT_MARGIN, 20);
        storeSize(AdLayoutDimension.SPLASH_SPEAKER_TOP_MARGIN, 25);
        storeSize(AdLayoutDimension.SPLASH_WIFI_TAG_WIDTH, 160);
        storeSize(AdLayoutDimension.SPLASH_WIFI_TAG_HEIGHT, 46);
        storeSize(AdLayoutDimension.SPLASH_WIFI_TAG_TOP_MARGIN, 18);
        // This branch reads ratio, which configure sets through computeRatio just before it calls
        // setBaseSizes. Under RATIO_167 the content area becomes 646x1160 instead of 680x1220, and
        // the other listed entries get their own smaller numbers before any scaling.
        if (this.ratio == AspectRatio.RATIO_167) {
            storeSize(AdLayoutDimension.CONTENT_WIDTH, 646);
            storeSize(AdLayoutDimension.CONTENT_HEIGHT, 1160);
            storeSize(AdLayoutDimension.IMAGE_GENERAL_HEIGHT, 1160);
            storeSize(AdLayoutDimension.G_ENGAGE_WIDTH, 646);
            storeSize(AdLayoutDimension.G_ENGAGE_HEIGHT, 114);
            storeSize(AdLayoutDimension.G_COUNTDOWN_SIDE_MARGIN, 19);
            storeSize(AdLayoutDimension.G_COUNTDOWN_TEXT_SIZE, 26);
            storeSize(AdLayoutDimension.G_COUNTDOWN_TEXT_WIDTH, 83);
            storeSize(AdLayoutDimension.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 41);
            storeSize(AdLayoutDimension.G_AUDIO_SIDE_MARGIN, 14);
            storeSize(AdLayoutDimension.G_AUDIO_WAVE_HEIGHT, 36);
            storeSize(AdLayoutDimension.G_AUDIO_MIN_HEIGHT, 7);
            storeSize(AdLayoutDimension.G_AUDIO_MAX_HEIGHT, 30);
            storeSize(AdLayoutDimension.G_AUDIO_SHDOW_SIZE, 3);
            storeSize(AdLayoutDimension.G_AUDIO_LONG_BAR_WIDTH, 15);
            storeSize(AdLayoutDimension.G_AUDIO_TUTORIAL_SIZE, 152);
            storeSize(AdLayoutDimension.APP_IMAGE_HEIGHT, 1045);
            storeSize(AdLayoutDimension.APP_IMAGE_MASK_HEIGHT, 171);
            storeSize(AdLayoutDimension.APP_IMAGE_INSTALL_HEIGHT, 114);
            storeSize(AdLayoutDimension.APP_IMAGE_INFO_AREA_HEIGHT, 114);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_WIDTH, 95);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_HEIGHT, 95);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_SIDE_MARGIN, 28);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_INFO_TEXT_MARGIN, 28);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 28);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_INFO_TEXT_WIDTH, 465);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_DESC_TEXT_SIZE, 28);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_NAME_TEXT_SIZE, 30);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_WIDTH, 608);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_HEIGHT, 342);
            storeSize(AdLayoutDimension.ROTATE_AUDIO_TUTORIAL_SIZE, 133);
            storeSize(AdLayoutDimension.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 353);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_WIDTH, 610);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_HEIGHT, 346);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_MARGIN_TOP, 247);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_MARGIN_TOP, 249);
            storeSize(AdLayoutDimension.MARQUEE_PADDING, 14);
            storeSize(AdLayoutDimension.MARQUEE_PADDING_RIGHT, 28);
            storeSize(AdLayoutDimension.MARQUEE_TEXT_SIZE, 23);
            storeSize(AdLayoutDimension.MARQUEE_TAG_WIDTH, 152);
            storeSize(AdLayoutDimension.MARQUEE_TAG_HEIGHT, 43);
            storeSize(AdLayoutDimension.MARQUEE_TAG_MARGIN_LEFT, 23);
            storeSize(AdLayoutDimension.MARQUEE_TAG_MARGIN_TOP, 11);
            storeSize(AdLayoutDimension.MARQUEE_TEXT_WIDTH, 522);
            storeSize(AdLayoutDimension.REPLAY_WIDTH, 266);
            storeSize(AdLayoutDimension.REPLAY_HEIGHT, 114);
            storeSize(AdLayoutDimension.ARRIVE_WIDTH, 266);
            storeSize(AdLayoutDimension.ARRIVE_HEIGHT, 114);
            storeSize(AdLayoutDimension.G_SKIP_WIDTH, 123);
            storeSize(AdLayoutDimension.G_SKIP_HEIGHT, 95);
            storeSize(AdLayoutDimension.REPLAY_TOP_MARGIN, 451);
            storeSize(AdLayoutDimension.ARRIVE_TOP_MARGIN, 28);
            storeSize(AdLayoutDimension.PANORAMIC_ACTION_BUTTOM_WIDTH, 456);
            storeSize(AdLayoutDimension.PANORAMIC_ACTION_BUTTOM_HEIGHT, 228);
        } else if (this.ratio == AspectRatio.RATIO_16) {
            // RATIO_16 numbers sit between the RATIO_167 and RATIO_15 ones, for example content
            // width 624 against 646 and 584.
            storeSize(AdLayoutDimension.CONTENT_WIDTH, 624);
            storeSize(AdLayoutDimension.CONTENT_HEIGHT, 1120);
            storeSize(AdLayoutDimension.IMAGE_GENERAL_HEIGHT, 1120);
            storeSize(AdLayoutDimension.G_ENGAGE_WIDTH, 624);
            storeSize(AdLayoutDimension.G_ENGAGE_HEIGHT, 110);
            storeSize(AdLayoutDimension.G_COUNTDOWN_SIDE_MARGIN, 18);
            storeSize(AdLayoutDimension.G_COUNTDOWN_TEXT_SIZE, 25);
            storeSize(AdLayoutDimension.G_COUNTDOWN_TEXT_WIDTH, 80);
            storeSize(AdLayoutDimension.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 40);
            storeSize(AdLayoutDimension.G_AUDIO_SIDE_MARGIN, 13);
            storeSize(AdLayoutDimension.G_AUDIO_WAVE_HEIGHT, 34);
            storeSize(AdLayoutDimension.G_AUDIO_MIN_HEIGHT, 7);
            storeSize(AdLayoutDimension.G_AUDIO_MAX_HEIGHT, 29);
            storeSize(AdLayoutDimension.G_AUDIO_SHDOW_SIZE, 3);
            storeSize(AdLayoutDimension.G_AUDIO_LONG_BAR_WIDTH, 14);
            storeSize(AdLayoutDimension.G_AUDIO_TUTORIAL_SIZE, 146);
            storeSize(AdLayoutDimension.APP_IMAGE_HEIGHT, 1009);
            storeSize(AdLayoutDimension.APP_IMAGE_MASK_HEIGHT, 165);
            storeSize(AdLayoutDimension.APP_IMAGE_INSTALL_HEIGHT, 110);
            storeSize(AdLayoutDimension.APP_IMAGE_INFO_AREA_HEIGHT, 110);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_WIDTH, 91);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_HEIGHT, 91);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_SIDE_MARGIN, 27);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_INFO_TEXT_MARGIN, 27);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 27);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_INFO_TEXT_WIDTH, 449);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_DESC_TEXT_SIZE, 27);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_NAME_TEXT_SIZE, 29);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_WIDTH, 587);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_HEIGHT, 330);
            storeSize(AdLayoutDimension.ROTATE_AUDIO_TUTORIAL_SIZE, 128);
            storeSize(AdLayoutDimension.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 341);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_WIDTH, 589);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_HEIGHT, 334);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_MARGIN_TOP, 238);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_MARGIN_TOP, 240);
            storeSize(AdLayoutDimension.MARQUEE_PADDING, 13);
            storeSize(AdLayoutDimension.MARQUEE_PADDING_RIGHT, 27);
            storeSize(AdLayoutDimension.MARQUEE_TEXT_SIZE, 22);
            storeSize(AdLayoutDimension.MARQUEE_TAG_WIDTH, 146);
            storeSize(AdLayoutDimension.MARQUEE_TAG_HEIGHT, 42);
            storeSize(AdLayoutDimension.MARQUEE_TAG_MARGIN_LEFT, 22);
            storeSize(AdLayoutDimension.MARQUEE_TAG_MARGIN_TOP, 11);
            storeSize(AdLayoutDimension.MARQUEE_TEXT_WIDTH, 504);
            storeSize(AdLayoutDimension.REPLAY_WIDTH, 257);
            storeSize(AdLayoutDimension.REPLAY_HEIGHT, 110);
            storeSize(AdLayoutDimension.ARRIVE_WIDTH, 257);
            storeSize(AdLayoutDimension.ARRIVE_HEIGHT, 110);
            storeSize(AdLayoutDimension.G_SKIP_WIDTH, 119);
            storeSize(AdLayoutDimension.G_SKIP_HEIGHT, 91);
            storeSize(AdLayoutDimension.REPLAY_TOP_MARGIN, 436);
            storeSize(AdLayoutDimension.ARRIVE_TOP_MARGIN, 27);
            storeSize(AdLayoutDimension.PANORAMIC_ACTION_BUTTOM_WIDTH, 440);
            storeSize(AdLayoutDimension.PANORAMIC_ACTION_BUTTOM_HEIGHT, 220);
        } else if (this.ratio == AspectRatio.RATIO_15) {
            // RATIO_15 gives the smallest content area of the three overriding branches, 584x1048,
            // and a 549x309 rotated video.
            storeSize(AdLayoutDimension.CONTENT_WIDTH, 584);
            storeSize(AdLayoutDimension.CONTENT_HEIGHT, 1048);
            storeSize(AdLayoutDimension.IMAGE_GENERAL_HEIGHT, 1048);
            storeSize(AdLayoutDimension.G_ENGAGE_WIDTH, 584);
            storeSize(AdLayoutDimension.G_ENGAGE_HEIGHT, 103);
            storeSize(AdLayoutDimension.G_COUNTDOWN_SIDE_MARGIN, 17);
            storeSize(AdLayoutDimension.G_COUNTDOWN_TEXT_SIZE, 24);
            storeSize(AdLayoutDimension.G_COUNTDOWN_TEXT_WIDTH, 75);
            storeSize(AdLayoutDimension.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 37);
            storeSize(AdLayoutDimension.G_AUDIO_SIDE_MARGIN, 12);
            storeSize(AdLayoutDimension.G_AUDIO_WAVE_HEIGHT, 32);
            storeSize(AdLayoutDimension.G_AUDIO_MIN_HEIGHT, 6);
            storeSize(AdLayoutDimension.G_AUDIO_MAX_HEIGHT, 27);
            storeSize(AdLayoutDimension.G_AUDIO_SHDOW_SIZE, 3);
            storeSize(AdLayoutDimension.G_AUDIO_LONG_BAR_WIDTH, 13);
            storeSize(AdLayoutDimension.G_AUDIO_TUTORIAL_SIZE, 137);
            storeSize(AdLayoutDimension.APP_IMAGE_HEIGHT, 944);
            storeSize(AdLayoutDimension.APP_IMAGE_MASK_HEIGHT, 154);
            storeSize(AdLayoutDimension.APP_IMAGE_INSTALL_HEIGHT, 103);
            storeSize(AdLayoutDimension.APP_IMAGE_INFO_AREA_HEIGHT, 103);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_WIDTH, 85);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_HEIGHT, 85);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_ICON_SIDE_MARGIN, 25);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_INFO_TEXT_MARGIN, 25);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 25);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_INFO_TEXT_WIDTH, 420);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_DESC_TEXT_SIZE, 25);
            storeSize(AdLayoutDimension.APP_IMAGE_APP_NAME_TEXT_SIZE, 27);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_WIDTH, 549);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_HEIGHT, 309);
            storeSize(AdLayoutDimension.ROTATE_AUDIO_TUTORIAL_SIZE, 120);
            storeSize(AdLayoutDimension.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 319);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_WIDTH, 551);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_HEIGHT, 312);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_BORDER_MARGIN_TOP, 223);
            storeSize(AdLayoutDimension.ROTATE_VIDEO_MARGIN_TOP, 225);
            storeSize(AdLayoutDimension.MARQUEE_PADDING, 12);
            storeSize(AdLayoutDimension.MARQUEE_PADDING_RIGHT, 25);
            storeSize(AdLayoutDimension.MARQUEE_TEXT_SIZE, 21);
            storeSize(AdLayoutDimension.MARQUEE_TAG_WIDTH, 137);
            storeSize(AdLayoutDimension.MARQUEE_TAG_HEIGHT, 39);
            storeSize(AdLayoutDimension.MARQUEE_TAG_MARGIN_LEFT, 21);
            storeSize(AdLayoutDimension.MARQUEE_TAG_MARGIN_TOP, 10);
            storeSize(AdLayoutDimension.MARQUEE_TEXT_WIDTH, 472);
            storeSize(AdLayoutDimension.REPLAY_WIDTH, 240);
            storeSize(AdLayoutDimension.REPLAY_HEIGHT, 103);
            storeSize(AdLayoutDimension.ARRIVE_WIDTH, 240);
            storeSize(AdLayoutDimension.ARRIVE_HEIGHT, 103);
            storeSize(AdLayoutDimension.G_SKIP_WIDTH, 111);
            storeSize(AdLayoutDimension.G_SKIP_HEIGHT, 85);
            storeSize(AdLayoutDimension.REPLAY_TOP_MARGIN, 408);
            storeSize(AdLayoutDimension.ARRIVE_TOP_MARGIN, 25);
            storeSize(AdLayoutDimension.PANORAMIC_ACTION_BUTTOM_WIDTH, 412);
            storeSize(AdLayoutDimension.PANORAMIC_ACTION_BUTTOM_HEIGHT, 206);
        }
    }

    /**
     * configure calls this right after setBaseSizes, and every entry touched here is also stored
     * by setBaseSizes, so a repeated configure call starts again from base numbers rather than
     * from the results of an earlier run.
     */
    private void scaleAllSizes() {
        applyScale(AdLayoutDimension.CONTENT_WIDTH);
        applyScale(AdLayoutDimension.CONTENT_HEIGHT);
        applyScale(AdLayoutDimension.IMAGE_GENERAL_HEIGHT);
        applyScale(AdLayoutDimension.G_COUNTDOWN_SIDE_MARGIN);
        // Text-size entries go through applyTextScale instead of applyScale; the other text sizes
        // further down follow the same split, while widths, heights and margins use applyScale.
        applyTextScale(AdLayoutDimension.G_COUNTDOWN_TEXT_SIZE);
        applyScale(AdLayoutDimension.G_COUNTDOWN_TEXT_WIDTH);
        applyScale(AdLayoutDimension.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT);
        applyScale(AdLayoutDimension.G_AUDIO_SIDE_MARGIN);
        applyScale(AdLayoutDimension.G_AUDIO_WAVE_HEIGHT);
        applyScale(AdLayoutDimension.G_AUDIO_MIN_HEIGHT);
        applyScale(AdLayoutDimension.G_AUDIO_MAX_HEIGHT);
        applyScale(AdLayoutDimension.G_AUDIO_SHDOW_SIZE);
        applyScale(AdLayoutDimension.G_AUDIO_LONG_BAR_WIDTH);
        applyScale(AdLayoutDimension.G_AUDIO_TUTORIAL_SIZE);
        applyScale(AdLayoutDimension.G_ENGAGE_WIDTH);
        applyScale(AdLayoutDimension.G_ENGAGE_HEIGHT);
        applyScale(AdLayoutDimension.APP_IMAGE_HEIGHT);
        applyScale(AdLayoutDimension.APP_IMAGE_MASK_HEIGHT);
        applyScale(AdLayoutDimension.APP_IMAGE_INSTALL_HEIGHT);
        applyScale(AdLayoutDimension.APP_IMAGE_INFO_AREA_HEIGHT);
        applyScale(AdLayoutDimension.APP_IMAGE_APP_ICON_WIDTH);
        applyScale(AdLayoutDimension.APP_IMAGE_APP_ICON_HEIGHT);
        applyScale(AdLayoutDimension.APP_IMAGE_APP_ICON_SIDE_MARGIN);
        applyScale(AdLayoutDimension.APP_IMAGE_APP_INFO_TEXT_MARGIN);
        applyTextScale(AdLayoutDimension.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE);
        applyScale(AdLayoutDimension.APP_IMAGE_APP_INFO_TEXT_WIDTH);
        applyTextScale(AdLayoutDimension.APP_IMAGE_APP_DESC_TEXT_SIZE);
        applyTextScale(AdLayoutDimension.APP_IMAGE_APP_NAME_TEXT_SIZE);
        applyScale(AdLayoutDimension.ROTATE_VIDEO_WIDTH);
        applyScale(AdLayoutDimension.ROTATE_VIDEO_HEIGHT);
        applyScale(AdLayoutDimension.ROTATE_AUDIO_TUTORIAL_SIZE);
        applyScale(AdLayoutDimension.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN);
        applyScale(AdLayoutDimension.ROTATE_VIDEO_BORDER_WIDTH);
        applyScale(AdLayoutDimension.ROTATE_VIDEO_BORDER_HEIGHT);
        applyScale(AdLayoutDimension.ROTATE_VIDEO_BORDER_MARGIN_TOP);
        applyScale(AdLayoutDimension.ROTATE_VIDEO_MARGIN_TOP);
        applyScale(AdLayoutDimension.MARQUEE_PADDING);
        applyScale(AdLayoutDimension.MARQUEE_PADDING_RIGHT);
        applyTextScale(AdLayoutDimension.MARQUEE_TEXT_SIZE);
        applyScale(AdLayoutDimension.MARQUEE_TAG_WIDTH);
        applyScale(AdLayoutDimension.MARQUEE_TAG_HEIGHT);
        applyScale(AdLayoutDimension.MARQUEE_TAG_MARGIN_LEFT);
        applyScale(AdLayoutDimension.MARQUEE_TAG_MARGIN_TOP);
        applyScale(AdLayoutDimension.MARQUEE_TEXT_WIDTH);
        applyScale(AdLayoutDimension.REPLAY_WIDTH);
        applyScale(AdLayoutDimension.REPLAY_HEIGHT);
        applyScale(AdLayoutDimension.ARRIVE_WIDTH);
        applyScale(AdLayoutDimension.ARRIVE_HEIGHT);
        applyScale(AdLayoutDimension.G_SKIP_WIDTH);
        applyScale(AdLayoutDimension.G_SKIP_HEIGHT);
        applyScale(AdLayoutDimension.REPLAY_TOP_MARGIN);
        applyScale(AdLayoutDimension.ARRIVE_TOP_MARGIN);
        // Sponsor icon, panoramic and splash entries are scaled the same way as the rest even
        // though their base numbers never vary by ratio, so only the factor tells them apart
        // between devices.
        applyScale(AdLayoutDimension.AD_SPONSOR_ICON_W);
        applyScale(AdLayoutDimension.AD_SPONSOR_ICON_H);
        applyScale(AdLayoutDimension.AD_SPONSOR_ICON_MG);
        applyScale(AdLayoutDimension.PANORAMIC_CLOSE_SIZE);
        applyScale(AdLayoutDimension.PANORAMIC_ACTION_BUTTOM_WIDTH);
        applyScale(AdLayoutDimension.PANORAMIC_ACTION_BUTTOM_HEIGHT);
        applyScale(AdLayoutDimension.SPLASH_SPEAKER_WIDTH);
        applyScale(AdLayoutDimension.SPLASH_SPEAKER_HEIGHT);
        applyScale(AdLayoutDimension.SPLASH_SPEAKER_LEFT_MARGIN);
        applyScale(AdLayoutDimension.SPLASH_SPEAKER_TOP_MARGIN);
        applyScale(AdLayoutDimension.SPLASH_WIFI_TAG_WIDTH);
        applyScale(AdLayoutDimension.SPLASH_WIFI_TAG_HEIGHT);
        applyScale(AdLayoutDimension.SPLASH_WIFI_TAG_TOP_MARGIN);
    }

    /**
     * Public, so it can also re-size the shared instance after creation. The steps run in a fixed
     * order: store density and raw size, swap to portrait, record the large-screen flag, classify
     * the ratio, choose factor, then build and scale the table.
     */
    public void configure(float density, int width, int height) {
        // density is stored as-is in the inherited scale field; no other line in this class reads
        // it.
        this.scale = density;
        this.width = width;
        this.height = height;
        // Always work in portrait: width is the shorter side.
        if (this.width > this.height) {
            // The swap reads the parameter height, not this.height, because this.height has just
            // been overwritten with the long side. For a landscape 1920x1080 report, this.height
            // becomes 1920 and this.width becomes the parameter 1080. Equal sides are left
            // unchanged.
            this.height = this.width;
            this.width = height;
        }
        // The large-screen flag from ScreenInfo is stored before the table is built; no other line
        // in this class reads snapped.
        this.snapped = ScreenInfo.isLargeScreen();
        // Long side first. The branches below and setBaseSizes read ratio, so this call has
        // to come before them.
        computeRatio(this.height, this.width);
        // Each ratio has its own reference side: RATIO_178 divides the portrait width by 720, and
        // the others divide the long side by a per-ratio height. With RATIO_178 and a width of
        // 1080, factor is 1080 / 720 = 1.5.
        if (this.ratio == AspectRatio.RATIO_178) {
            this.factor = ((double) this.width) / 720.0d;
        } else if (this.ratio == AspectRatio.RATIO_167) {
            // RATIO_167 uses a reference height of 1202, so a long side of 1202 gives factor 1.0
            // and 2404 gives 2.0.
            this.factor = ((double) this.height) / 1202.0d;
        } else if (this.ratio == AspectRatio.RATIO_16) {
            // RATIO_16 uses 1152, so a long side of 1728 gives 1728 / 1152 = 1.5.
            this.factor = ((double) this.height) / 1152.0d;
        } else {
            // Every remaining ratio, including RATIO_15 and any value computeRatio yields that is
            // not matched above, divides by 1080; a long side of 2160 gives 2.0.
            this.factor = ((double) this.height) / 1080.0d;
        }
        // The table must be rebuilt after ratio is known and scaled after it is rebuilt; swapping
        // these two calls would overwrite the scaled results with unscaled base numbers.
        setBaseSizes();
        scaleAllSizes();
    }

    /**
     * getPx and getSize return the same stored value through lookupSize; nothing is computed at
     * call time, so results only change when configure runs again.
     */
    public int getPx(AdLayoutDimension key) {
        return getSize(key);
    }

    public int getSize(AdLayoutDimension key) {
        return lookupSize(key);
    }

    /**
     * values is sized by the constructor to the enum constant count, so any ordinal indexes in
     * range; a key never stored reads as 0.
     */
    private int lookupSize(AdLayoutDimension dim) {
        return this.values[dim.ordinal()];
    }

    /**
     * A later store for the same key replaces the earlier one; the ratio branches in setBaseSizes
     * rely on this to override base numbers.
     */
    private void storeSize(AdLayoutDimension dim, int size) {
        this.values[dim.ordinal()] = size;
    }

    /**
     * Hands only the ordinal to the inherited scaleValue, which works on the values slot at that
     * index.
     */
    private void applyScale(AdLayoutDimension dim) {
        scaleValue(dim.ordinal());
    }

    /**
     * Like applyScale but delegates to the inherited shrinkValue; scaleAllSizes uses it for the
     * text-size entries only.
     */
    private void applyTextScale(AdLayoutDimension dim) {
        shrinkValue(dim.ordinal());
    }
}
