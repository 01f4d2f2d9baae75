/*
 * Housekeeping task that checks for an update through UpdateOdpObservable on an io thread and
 * delivers the result on the main thread to that observable's dialog subscriber.
 */
package se.pridatro.market.v2.services.housekeeping.activejobs

import android.content.Context

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import se.pridatro.core.housekeeping.ActiveJob
import se.pridatro.market.v2.services.update.UpdateOdpObservable

class UpdateOdpJob : ActiveJob() {

    override fun performTask(context: Context) {
        val observable = UpdateOdpObservable(context)
        observable.checkForUpdate(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable.getDialogSubscriber(context))
    }
}
