/*
 * Scheduled background job that clears all stored downloads through DownloadObservable on io
 * threads; it needs a connected network, and its max time defaults to one day in milliseconds.
 */
package se.pridatro.market.v2.services.housekeeping.backgroundjobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.services.download.DownloadObservable
import se.pridatro.market.v2.services.housekeeping.BackgroundJob

class DownloadCleanupJob(private val maxTime: Long = TimeUnit.DAYS.toMillis(1)) : BackgroundJob() {

    override fun getMaxTime(): Long {
        return maxTime
    }

    override fun onRunJob(params: Job.Params): Job.Result {
        val disposable = DownloadObservable(context)
                .cleanAll()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ },
                        { Logger.remote().WARNING.log("Unable to clean old downloads", it) })

        // The cleanup may still be running when onRunJob returns, so the subscription is handed to
        // autoDispose; a failure is only logged as a remote warning, and the job reports SUCCESS
        // either way.
        autoDispose(disposable)

        return Job.Result.SUCCESS
    }

    override fun getRequiredNetworkType(): JobRequest.NetworkType {
        return JobRequest.NetworkType.CONNECTED
    }
}
