/*
 * Provides the injectable implementation of the in-app payment contract, built through a
 * no-argument injected constructor.
 */
package se.pridatro.market.v2.services.paymentprovider

import android.content.Context
import android.net.Uri

import javax.inject.Inject

class IAPProvider @Inject constructor(): IAPInterface {
    override fun startIAPPayment(context: Context, itemId: String, callback: Uri) {
    }

}
