/*
 * Receives push messages and relays each message's data bundle as a local broadcast with
 * GcmObservable.INTENT_ACTION, which GcmObservable streams pick up. receiveFakeMessage sends the
 * same broadcast from any Context without a real push arriving.
 */
package se.pridatro.market.v2.services.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;

import se.pridatro.market.v2.Logger;

public class PridatroGcmListenerService extends GcmListenerService {

    private static final String TAG = PridatroGcmListenerService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        super.onMessageReceived(from, bundle);

        // Exceptions are logged and not rethrown, so a failed broadcast never escapes the service
        // callback.
        try {
            Logger.local().VERBOSE.log("GCM receives an message from: " + from + ", with data: " + bundle);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.sendBroadcast(new Intent(GcmObservable.INTENT_ACTION).putExtras(bundle));
        } catch (Exception e) {
            Logger.local().ERROR.log(TAG, e);
        }
    }

    /**
     * Unlike onMessageReceived, this has no catch, so any error reaches the caller.
     */
    public static void receiveFakeMessage(Context context, String from, Bundle data) {
        Logger.local().VERBOSE.log("GCM receives an message from: " + from + ", with data: " + data);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(new Intent(GcmObservable.INTENT_ACTION).putExtras(data));
    }
}
