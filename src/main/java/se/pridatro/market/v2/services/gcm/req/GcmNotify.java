package se.pridatro.market.v2.services.gcm.req;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.dialogs.PushPopupDialogManager;
import se.pridatro.market.v2.gui.util.Notification;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerNames;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerParameterName;
import se.pridatro.market.v2.services.applandtracker.TrackingType;
import se.pridatro.market.v2.services.deeplinking.UriParser;
import se.pridatro.market.v2.services.gcm.OnDeleteBroadcastReceiver;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;
import se.pridatro.market.v2.util.gson.Required;

/**
 * Push request that posts a notification, e.g.
 * {"GcmNotify": {"title": "News", "message": "Three new games", "link": "appstore://startpage"}}.
 * Opening it opens the link (the app's start screen without one) and shows the message in the
 * push popup; dismissing it is tracked by OnDeleteBroadcastReceiver.
 */
@AdvancedTypeAdapterFactory.SerializedAsWrapped("GcmNotify")
public class GcmNotify implements GcmRequest {

    @Required
    public String title;
    /** The notification's text (HTML); also the popup's message. */
    @Required
    public String message;
    /** A deep link (appstore://… or its web form); may be absent. */
    public String link;

    @Inject transient Notification notification;
    @Inject transient PridatroTracker pridatroTracker;

    public GcmNotify() {
    }

    @Override
    public void perform(Context context) {
        Observable<Intent> linkIntent = TextUtils.isEmpty(link)
                ? Observable.<Intent>empty()
                : new UriParser().parseUri(context, link, title);
        // A link that fails or names no screen opens the app's start screen instead.
        linkIntent
                .onErrorResumeNext(error -> {
                    Logger.remote().WARNING.log("Push link " + link + " failed", error);
                    return Observable.<Intent>empty();
                })
                .first(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()))
                .subscribe(intent -> show(context, intent), Logger.remote().ERROR::log);
    }

    private void show(Context context, Intent intent) {
        // The same message replaces its own notification; each message has its own PendingIntents.
        int notificationId = message.hashCode();

        intent.putExtra(PushPopupDialogManager.INTENT_KEYWORD, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent onDelete = new Intent(context, OnDeleteBroadcastReceiver.class)
                .putExtra(OnDeleteBroadcastReceiver.TRACKER_PARAMS, message);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, notificationId, onDelete,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.showGenericNotification(contentIntent, title, message, null, notificationId, deleteIntent);
        pridatroTracker.track(TrackingType.EVENT, PridatroTrackerNames.NOTIFICATION_RECEIVED,
                PridatroTrackerParameterName.NOTIFICATION_MESSAGE, message);
    }
}
