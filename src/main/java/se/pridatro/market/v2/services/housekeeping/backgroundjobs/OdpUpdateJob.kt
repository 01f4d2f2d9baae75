/*
 * Scheduled background job that checks for an update through UpdateOdpObservable on io threads and
 * hands the result to its notification subscriber; it also runs on first launch, needs a connected
 * network, and its max time defaults to two days in milliseconds.
 */
package se.pridatro.market.v2.services.housekeeping.backgroundjobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import se.pridatro.market.v2.services.housekeeping.BackgroundJob
import se.pridatro.market.v2.services.update.UpdateOdpObservable

class OdpUpdateJob(private val maxTime: Long = TimeUnit.DAYS.toMillis(2)) : BackgroundJob() {

    override fun getAlsoStartOnFirstLaunch(): Boolean {
        return true
    }

    override fun getMaxTime(): Long {
        return maxTime
    }

    override fun onRunJob(params: Job.Params): Job.Result {
        val observable = UpdateOdpObservable(context)
        // The job returns SUCCESS without waiting for this check to finish.
        observable.checkForUpdate(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(observable.getNotificationSubscriber(context))

        return Job.Result.SUCCESS
    }

    override fun getRequiredNetworkType(): JobRequest.NetworkType {
        return JobRequest.NetworkType.CONNECTED
    }
}
