/*
 * Records a notification-dismissed event whenever its broadcast arrives. It reads the message text
 * from the TRACKER_PARAMS extra and sends it as a parameter through the injected PridatroTracker.
 */
package se.pridatro.market.v2.services.gcm;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import se.pridatro.market.v2.services.BaseBroadcastReceiver;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerNames;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerParameterName;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackingParameter;
import se.pridatro.market.v2.services.applandtracker.TrackingType;

public class OnDeleteBroadcastReceiver extends BaseBroadcastReceiver {

    /**
     * The sender must put the message text under this extra key. The field is a mutable static, so
     * assigning it anywhere changes the key this receiver reads.
     */
    public static String TRACKER_PARAMS = "tracker_params";

    @Inject public PridatroTracker pridatroTracker;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The system creates receivers, not the injector, so pridatroTracker stays null until this
        // runs.
        performInjection(context);
        // If the extra is missing, getStringExtra returns null and that null is tracked as the
        // message value.
        String messageText = intent.getStringExtra(TRACKER_PARAMS);
        pridatroTracker.track(TrackingType.EVENT, PridatroTrackerNames.NOTIFICATION_DISMISSED,
                new PridatroTrackingParameter(PridatroTrackerParameterName.NOTIFICATION_MESSAGE, messageText));
    }
}
