/*
 * Sends a product order as a text message whose body is the transaction id, asking for SEND_SMS
 * and RECEIVE_SMS first when either is missing, and passes status codes on to registered
 * listeners. orderProduct adds the listener to a static list that every SMSHandler instance
 * shares. It then either sends at once or requests the permissions and waits for the lifecycle's
 * permission-result event. The sent and delivered PendingIntents carry the transaction id as an
 * extra, so a receiver can build a fresh SMSHandler and call notifyStatusChanged, which reaches
 * the same static listeners.
 */
package se.pridatro.market.v2.compat.sms;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.activitys.Lifecycle;

/**
 * Helper class to send SMSs, register listeners and broadcast the result from SMSIntentReceiver. <br/>
 * Permission get handled too.
 */
public class SMSHandler {

    /**
     * Action of the "sent" broadcast; the receiver passes the intent action in the destination
     * argument of notifyStatusChanged, so listeners see this string there rather than a phone
     * number.
     */
    public static final String SENT = "se.pridatro.android.market.SMS_SENT";
    public static final String DELIVERED = "se.pridatro.android.market.SMS_DELIVERED";
    public static final String TRANSACTION_ID = "TRANSACTION_ID";
    public static final int SMS_PERMISSION_REQ_CODE = 1;
    /**
     * Given to listeners as resultCode when the permissions are still missing after the request,
     * so it shares that argument with the result codes of the sent and delivered broadcasts.
     */
    public static final int SMS_PERMISSION_NOT_GRANTED = 13333337;

    private static final String TAG = SMSHandler.class.getSimpleName();
    /**
     * Static so that a new SMSHandler, such as the one the broadcast receiver creates, reaches
     * listeners registered through another instance; entries stay until unRegister removes them.
     */
    private static List<SMSListener> listeners = new ArrayList<>();
    private final Context context;


    public SMSHandler(Context context) {
        this.context = context;
    }


    public void orderProduct(Activity activity, Lifecycle lifecycle, String transactionId, String destination, SMSListener SMSListener) {
        // ArrayList keeps duplicates, so registering the same listener twice makes it get every
        // status twice.
        listeners.add(SMSListener);
        requestPermission(activity, lifecycle, transactionId, destination);
    }

    /**
     * Request permission the actual purchase.
     */
    private void requestPermission(Activity activity, Lifecycle lifecycle, final String transactionId, final String destination) {
        if (hasSmsPermission()) {
            sendSmsToPsv(transactionId, destination);
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.RECEIVE_SMS};
            // The request result arrives asynchronously through the activity, so sending is
            // deferred to the lifecycle subscription below.
            ActivityCompat.requestPermissions(activity, permissions, SMS_PERMISSION_REQ_CODE);
            // The handler ignores grantResults and the request code and checks the permissions
            // again, so any permission-result event fired by this lifecycle starts this decision.
            lifecycle
                    .onRequestPermissionsResult()
                    .subscribe(
                            event -> onPermissionReqResult(transactionId, destination),
                            Logger.w::log
                    );
        }
    }

    /**
     * Callback called after permission has been granted or denied to SMS
     */
    private void onPermissionReqResult(String transactionId, String destination) {
        if (hasSmsPermission()) {
            sendSmsToPsv(transactionId, destination);
        } else {
            notifyStatusChanged(transactionId, destination, SMS_PERMISSION_NOT_GRANTED);
        }
    }

    private void sendSmsToPsv(String transactionId, String destination) {
        Intent sentIntent = new Intent(SENT);
        sentIntent.putExtra(TRANSACTION_ID, transactionId);
        // Both PendingIntents use request code 0, but their different actions keep them apart;
        // FLAG_UPDATE_CURRENT writes the current transaction id into a matching PendingIntent that
        // already exists.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deliveryIntent = new Intent(DELIVERED);
        deliveryIntent.putExtra(TRANSACTION_ID, transactionId);
        PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        SmsManager smsManager = SmsManager.getDefault();
        // A null service-centre address makes SmsManager use the default one.
        smsManager.sendTextMessage(destination, null, transactionId, sentPI, deliverPI);
    }

    /**
     * @return true if needed send/receive permissions have been granted
     */
    private boolean hasSmsPermission() {
        int sendSmsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
        int receiveSmsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS);
        // Sending counts as allowed only when both SEND_SMS and RECEIVE_SMS are granted.
        return sendSmsPermission == PackageManager.PERMISSION_GRANTED
                && receiveSmsPermission == PackageManager.PERMISSION_GRANTED;
    }

    public void notifyStatusChanged(String transactionId, String destination, int resultCode) {
        Logger.local().ERROR.log(TAG, transactionId + " " + destination + " " + resultCode + " " + listeners.size());
        for (SMSListener listener : listeners) {
            listener.onStatusChanged(transactionId, destination, resultCode);
        }
    }

    public void unRegister(SMSListener listener) {
        // List.remove drops only the first matching entry, so a listener added twice is still
        // notified once more.
        listeners.remove(listener);
    }

    public interface SMSListener {
        void onStatusChanged(String transactionId, String destination, int resultStatus);
    }

}
