package se.pridatro.market.v2.services.parentalcontrol;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.services.BaseBroadcastReceiver;
import se.pridatro.market.v2.services.odm.handlers.AppUsageEventTracker;
import se.pridatro.market.v2.services.odm.handlers.ParentalControl;

/**
 * Sends the tracked play time to the backend once a play session has ended: setupAlarm, called at
 * every tracked use, (re)sets one alarm to go off SESSION_GAP after that use.
 */
public class ParentalControlAlarmBroadcastReceiver extends BaseBroadcastReceiver {

    @Inject
    ParentalControl parentalControl;

    /**
     * Sets the alarm to SESSION_GAP from now, replacing the one set before.
     */
    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, ParentalControlAlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AppUsageEventTracker.SESSION_GAP, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        performInjection(context);
        final PendingResult result = goAsync();
        parentalControl.sendTimesToServer()
                .subscribeOn(Schedulers.io())
                .subscribe(sent -> result.finish(), error -> {
                    Logger.remote().WARNING.log("parental control usage not sent", error);
                    result.finish();
                });
    }
}
