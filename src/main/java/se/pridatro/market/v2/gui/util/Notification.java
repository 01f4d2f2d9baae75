/*
 * Builds and posts notifications with a title, HTML text and a large icon. It uses the
 * channel-based builder on API 26 and later, the framework builder on API 23 to 25, and the
 * support builder below that. showGenericNotification goes through getNotification, which adds
 * intents and auto-cancel to what buildNotification produced; drawableToBitmap turns any drawable
 * into the large icon.
 */
package se.pridatro.market.v2.gui.util;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;

import javax.inject.Inject;

import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.util.ImageUtil;

public class Notification {

    private Context context;

    /**
     * Channel id passed to NoticationUtil on API 26 and later.
     */
    private String channelId = "default";

    @Inject
    public Notification(Context context) {
        this.context = context;
    }

    public void showGenericNotification(PendingIntent contentIntent, String title, String text, Drawable drawable, int notificationId, PendingIntent deleteIntent){

        android.app.Notification notification = getNotification(contentIntent, title, text, drawable, notificationId, deleteIntent);

        // Posting again with the same id replaces the earlier notification.
        NotificationManagerCompat.from(context).notify(notificationId, notification);
    }

    public android.app.Notification getNotification(PendingIntent contentIntent, String title, String text, Drawable drawable, int notificationId, PendingIntent deleteIntent){

        android.app.Notification notification = buildNotification(title, text, drawable);

        notification.contentIntent = contentIntent;
        // A null deleteIntent leaves the field as the builder set it.
        if(deleteIntent != null) {
            notification.deleteIntent  = deleteIntent;
        }
        // This plain assignment replaces any flags the builder set, leaving only auto-cancel, so a
        // tap dismisses the notification.
        notification.flags         = android.app.Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable hands back its own bitmap rather than a copy. drawable must be non-null
        // here.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        // Drawables without a size, such as a color drawable reporting -1, fall back to 1 pixel so
        // createBitmap gets a valid size.
        int width = intrinsicWidth > 0 ? intrinsicWidth : 1;

        int intrinsicHeight = drawable.getIntrinsicHeight();
        int height = intrinsicHeight > 0 ? intrinsicHeight : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    //todo find some fix to remove this depricated method
    private android.app.Notification buildNotification(String title, String text, Drawable drawable){
        android.app.Notification result;

        // With no drawable, the application icon becomes the large icon.
        Bitmap largeIcon = drawable == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_application) : drawableToBitmap(drawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap bitmap = ImageUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon_application, context.getTheme()));
            // copy with true gives a mutable bitmap for the grayscale transformation to work on.
            Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
            mutableBitmap = new GrayscaleTransformation().transform(mutableBitmap);

            // The channel must exist before posting, and the builder needs its id.
            NotificationChannel androidChannel = NoticationUtil.setupDefaultChannel(context, channelId);

            // The collapsed line shows only the text before the first <br>: "Order ready<br>Pick
            // up at desk" shows "Order ready". The big text style renders the whole string as
            // HTML. text must be non-null.
            result = new android.app.Notification.Builder(context, androidChannel.getId())
                    .setContentTitle(title)
                    .setContentText(text.split("<br>")[0])
                    .setSmallIcon(Icon.createWithBitmap(mutableBitmap))
                    .setLargeIcon(largeIcon)
                    .setStyle(new android.app.Notification.BigTextStyle().bigText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)))
                    .build();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Uses the same grayscale small icon as the branch above. Icon.createWithBitmap needs
            // API 23, which is why this branch starts at M.
            Bitmap bitmap = ImageUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon_application, context.getTheme()));
            Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
            mutableBitmap = new GrayscaleTransformation().transform(mutableBitmap);

            result = new android.app.Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text.split("<br>")[0])
                    .setSmallIcon(Icon.createWithBitmap(mutableBitmap))
                    .setLargeIcon(largeIcon)
                    .setStyle(new android.app.Notification.BigTextStyle().bigText(Html.fromHtml(text)))
                    .build();
        } else {
            // Below API 23 the small icon is the app icon resource itself, without grayscale.
            result = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text.split("<br>")[0])

                    .setSmallIcon(R.drawable.icon_application)
                    .setLargeIcon(largeIcon)

                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(text)))
                    .build();
        }

        return result;
    }
}
