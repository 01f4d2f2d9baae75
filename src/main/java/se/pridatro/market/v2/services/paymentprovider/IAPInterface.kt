/*
 * Declares the contract for starting an in-app purchase of one item.
 */
package se.pridatro.market.v2.services.paymentprovider

import android.content.Context
import android.net.Uri

interface IAPInterface {
    fun startIAPPayment(context:Context, itemId:String, callback: Uri)


}
