package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * STAND-IN for Google Play services' GcmListenerService, which cannot be had in this build (the
 * push service is not reachable from here). The app's listener service extends it and is declared
 * with the RECEIVE action; a message reaches it as the push service would deliver it: an intent
 * with the RECEIVE action, the sender in the "from" extra and the message data as the other
 * extras. Build one with newMessageIntent, or deliver it at once with deliverMessage.
 * onMessageReceived runs on the thread that calls onStartCommand (the main thread).
 */
public class GcmListenerService extends Service {

    /** The action the push service delivers messages with. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** The extra that carries the sender of a message. */
    public static final String EXTRA_FROM = "from";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Hands a delivered message to onMessageReceived, then stops for this start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for each message; data holds the message's key/value pairs.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    /**
     * The intent the push service would deliver to the app's listener service: the RECEIVE
     * action, limited to this app's package, with "from" and the data as extras.
     */
    public static Intent newMessageIntent(Context context, String from, Bundle data) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        if (data != null) {
            intent.putExtras(data);
        }
        return intent.putExtra(EXTRA_FROM, from);
    }

    /**
     * Delivers a message to the app's listener service as the push service would.
     */
    public static void deliverMessage(Context context, String from, Bundle data) {
        context.startService(newMessageIntent(context, from, data));
    }
}
