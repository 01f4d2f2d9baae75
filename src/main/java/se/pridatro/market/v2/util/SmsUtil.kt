package se.pridatro.market.v2.util

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.telephony.SmsManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.application.InjectionApplication
import se.pridatro.market.v2.compat.sms.SMSHandler

/**
 * Sends the payment SMS a subscription page asks for, on the SIM card the user picked, and
 * reports its sent/delivered result. The page's link is sms://NUMBER?body=TRANSACTION_ID, with
 * optional successCallbackUri and failureCallbackUri parameters: the pages to load afterwards.
 * The SMS text is the transaction id; the result broadcasts use SMSHandler's actions and extra.
 */
class SmsUtil {

    interface ISmsCallback {
        fun onSuccess(callbackUrl: String?)
        fun onFailure(callbackUrl: String?)
    }

    /**
     * The receiver of one SMS's sent and delivered broadcasts, registered with the activity that
     * sent it. The first broadcast for its transaction id decides: result OK is a success,
     * anything else a failure; later ones are ignored.
     */
    class SmsHandler internal constructor(
            private val transactionId: String,
            private val successCallbackUrl: String?,
            private val failureCallbackUrl: String?,
            private val callback: ISmsCallback) : BroadcastReceiver() {

        private var hasReported = false

        override fun onReceive(context: Context, intent: Intent) {
            if (hasReported || transactionId != intent.getStringExtra(SMSHandler.TRANSACTION_ID)) {
                return
            }
            hasReported = true
            Logger.local().INFO.log("SMS " + intent.action + " result " + resultCode)
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(successCallbackUrl)
            } else {
                callback.onFailure(failureCallbackUrl)
            }
        }

        fun unregister(activity: Activity) {
            try {
                activity.unregisterReceiver(this)
            } catch (e: IllegalArgumentException) {
                // already unregistered
            }
        }
    }

    /**
     * True when the user lets the app send and read SMS.
     */
    fun hasSmsReadAndSendPermission(activity: Activity): Boolean {
        return SMS_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * True when the device has more than one active SIM card.
     */
    fun isDualSim(): Boolean {
        return getSimCards().size > 1
    }

    /**
     * The active SIM cards of the device; empty before API 22, without READ_PHONE_STATE or
     * without an activity in front.
     */
    fun getSimCards(): List<SubscriptionInfo> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return emptyList()
        }
        val context: Context = InjectionApplication.getActivity(null) ?: return emptyList()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return emptyList()
        }
        return SubscriptionManager.from(context).activeSubscriptionInfoList ?: emptyList()
    }

    /**
     * Sends the SMS of smsUrl (sms://NUMBER?body=...) on the SIM card with subscription id
     * simCard, or the default one when null, and registers the receiver that reports its result
     * to callback. The caller unregisters the returned handler when done.
     */
    fun sendSms(activity: Activity, simCard: Int?, smsUrl: String, callback: ISmsCallback): SmsHandler {
        val uri = Uri.parse(smsUrl)
        val destination = uri.host
        val transactionId = uri.getQueryParameter(BODY_PARAM) ?: ""
        val handler = SmsHandler(transactionId,
                uri.getQueryParameter(SUCCESS_CALLBACK_PARAM),
                uri.getQueryParameter(FAILURE_CALLBACK_PARAM),
                callback)
        val filter = IntentFilter()
        filter.addAction(SMSHandler.SENT)
        filter.addAction(SMSHandler.DELIVERED)
        activity.registerReceiver(handler, filter)

        val smsManager = if (simCard != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SmsManager.getSmsManagerForSubscriptionId(simCard)
        } else {
            SmsManager.getDefault()
        }
        smsManager.sendTextMessage(destination, null, transactionId,
                resultIntent(activity, SMSHandler.SENT, transactionId),
                resultIntent(activity, SMSHandler.DELIVERED, transactionId))
        return handler
    }

    private fun resultIntent(context: Context, action: String, transactionId: String): PendingIntent {
        val intent = Intent(action)
                .setPackage(context.packageName)
                .putExtra(SMSHandler.TRANSACTION_ID, transactionId)
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {
        const val BODY_PARAM = "body"
        const val SUCCESS_CALLBACK_PARAM = "successCallbackUri"
        const val FAILURE_CALLBACK_PARAM = "failureCallbackUri"

        private val SMS_PERMISSIONS = arrayOf(
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS)

        /**
         * True when the app's manifest asks for the SMS permissions; without them the page's SMS
         * goes to the device's SMS app instead.
         */
        fun hasSmsPermissionInManifest(context: Context): Boolean {
            val requested = try {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            } catch (e: PackageManager.NameNotFoundException) {
                null
            } ?: return false
            return SMS_PERMISSIONS.all { requested.contains(it) }
        }
    }
}
