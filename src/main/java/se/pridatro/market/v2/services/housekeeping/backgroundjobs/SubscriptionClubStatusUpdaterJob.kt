/*
 * Scheduled background job that asks SubscriptionClubStatusSource to refresh its cache when
 * needed, on io threads; it needs a connected network, and its max time defaults to eight hours in
 * milliseconds.
 */
package se.pridatro.market.v2.services.housekeeping.backgroundjobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource
import se.pridatro.market.v2.services.housekeeping.BackgroundJob

class SubscriptionClubStatusUpdaterJob(private val maxTime: Long = TimeUnit.HOURS.toMillis(8)) : BackgroundJob() {

    override fun getMaxTime(): Long {
        return maxTime
    }

    override fun onRunJob(params: Job.Params): Job.Result {
        val disposable = SubscriptionClubStatusSource(context)
                .updateCacheIfNeeded()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ },
                        { Logger.remote().WARNING.log("SubscriptionClubStatusUpdaterJob error", it) })

        // The update may still be running when onRunJob returns, so the subscription goes to
        // autoDispose; errors are logged as remote warnings, and the result stays SUCCESS.
        autoDispose(disposable)

        return Job.Result.SUCCESS
    }

    override fun getRequiredNetworkType(): JobRequest.NetworkType {
        return JobRequest.NetworkType.CONNECTED
    }

}
