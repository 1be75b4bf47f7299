package lornevia.theme;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The support library's NotificationCompat.Builder under the name the recall, update-guide and ad
 * notifications use, with the channel id that Android 8+ needs.
 */
public class NotificationBuilder extends NotificationCompat.Builder {
    private final String channelId;

    public NotificationBuilder(Context context) {
        this(context, "default");
    }

    public NotificationBuilder(Context context, String channelId) {
        super(context);
        this.channelId = channelId;
    }

    @Override
    public NotificationBuilder setSmallIcon(int icon) {
        super.setSmallIcon(icon);
        return this;
    }

    @Override
    public NotificationBuilder setLargeIcon(Bitmap icon) {
        super.setLargeIcon(icon);
        return this;
    }

    @Override
    public NotificationBuilder setContentTitle(CharSequence title) {
        super.setContentTitle(title);
        return this;
    }

    @Override
    public NotificationBuilder setContentText(CharSequence text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public NotificationBuilder setPriority(int pri) {
        super.setPriority(pri);
        return this;
    }

    @Override
    public NotificationBuilder setContentIntent(PendingIntent intent) {
        super.setContentIntent(intent);
        return this;
    }

    @Override
    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        super.setAutoCancel(autoCancel);
        return this;
    }

    @Override
    public Notification build() {
        Notification notification = super.build();
        if (Build.VERSION.SDK_INT >= 26) {
            notification = Notification.Builder.recoverBuilder(mContext, notification).setChannelId(channelId).build();
        }
        return notification;
    }
}
