package lornevia.theme;

/**
 * Drawable ids of the outer-ad cards and the notification ad.
 */
public class AdDrawableRes {
    public static final int ad_notify_small = R.drawable.ad_notify_small;
    public static final int defualt_icon_fullscreen = R.drawable.defualt_icon_fullscreen;
    public static final int defualt_notification_icon = R.drawable.defualt_notification_icon;
}
