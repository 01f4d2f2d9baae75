/*
 * Creates the app's default notification channel with a localized name, low importance and
 * vibration enabled. It registers the channel when the notification service is available and
 * returns it either way.
 */
package se.pridatro.market.v2.gui.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import se.pridatro.market.core.R;

public class NoticationUtil {

    /**
     * Register the default channel
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel setupDefaultChannel(Context context, String channelId) {

        CharSequence name = context.getString(R.string.default_channel);

        // Needs API 26 or later, so callers must check the SDK level first. Android accepts
        // re-registering an existing channel id, so this can run before every notification.
        NotificationChannel notificationChannel = new NotificationChannel(
                channelId, name,
                NotificationManager.IMPORTANCE_LOW);

        notificationChannel.enableVibration(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return notificationChannel;
    }
}
