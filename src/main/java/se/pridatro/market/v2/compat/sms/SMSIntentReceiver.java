package se.pridatro.market.v2.compat.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.pridatro.market.v2.Logger;

/**
 * Receives and forward the sent and delivery status changes. Sent and delivery events are registered when running the method 'smsManager.sendTextMessage'.
 */
public class SMSIntentReceiver extends BroadcastReceiver {
    public static final String SMS_SENT = "SMS_SENT";
    public static final String SMS_DELIVERED = "SMS_DELIVERED";

    public static final int DIALOG_CANCELLED = 5;

    private static final String TAG = SMSIntentReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.local().ERROR.log(TAG, "Got intent: " + intent.getStringExtra(SMSHandler.TRANSACTION_ID) + ", " + intent.getAction() + ", result code:" + getResultCode());
        // A new handler is enough because the listener list is static. The intent action goes in
        // as destination and getResultCode() as the status.
        SMSHandler smsHandler = new SMSHandler(context);
        smsHandler.notifyStatusChanged(intent.getStringExtra(SMSHandler.TRANSACTION_ID), intent.getAction(), getResultCode());
    }
}
