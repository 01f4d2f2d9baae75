/*
 * Scheduled background job that sends tracked app usage events through AppUsageEventTracker on io
 * threads, only when the tracker holds a latest event; it needs a connected network, and its max
 * time defaults to one day.
 */
package se.pridatro.market.v2.services.housekeeping.backgroundjobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.services.housekeeping.BackgroundJob
import se.pridatro.market.v2.services.odm.handlers.AppUsageEventTracker

class ParentalControlUpdateJob(private val maxTime: Long = TimeUnit.DAYS.toMillis(1)) : BackgroundJob() {

    override fun getMaxTime(): Long {
        return maxTime
    }

    override fun onRunJob(params: Job.Params): Job.Result {
        val context = getContext()
        // When getLatest returns null, nothing is sent and the job still reports success;
        // otherwise a second tracker instance does the sending, its subscription goes to
        // autoDispose, and errors are only logged.
        if (AppUsageEventTracker(context).getLatest() != null) {
            autoDispose(AppUsageEventTracker(context)
                    .sendEvents()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({ },
                            { Logger.remote().WARNING.log("odm update error", it) }))
        }

        return Job.Result.SUCCESS
    }

    override fun getRequiredNetworkType(): JobRequest.NetworkType {
        return JobRequest.NetworkType.CONNECTED
    }

}
