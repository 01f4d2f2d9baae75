/*
 * Scheduled background job that checks for updates through the injected MyAppsDatabaseObservable
 * and passes any found updates to showNotificationOrSilentlyInstall; it needs a connected network,
 * and its max time defaults to one day in milliseconds.
 */
package se.pridatro.market.v2.services.housekeeping.backgroundjobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.services.housekeeping.InjectionBackgroundJob
import se.pridatro.market.v2.services.myapps.MyAppsDatabaseObservable

class MyAppsDatabaseUpdateJob(private val maxTime: Long = TimeUnit.DAYS.toMillis(1)) : InjectionBackgroundJob() {

    /**
     * Because this is lateinit, reading it before injection has set it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var myAppsDatabaseObservable: MyAppsDatabaseObservable

    override fun getMaxTime(): Long {
        return maxTime
    }

    override fun onRunJobWithInjection(params: Job.Params): Job.Result {
        // If checkForUpdates returns null, the safe calls skip subscribing and autoDispose
        // receives null; otherwise the updates are handled on the main thread, and errors are only
        // logged.
        val disposable = myAppsDatabaseObservable.checkForUpdates()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({ updates ->
                    myAppsDatabaseObservable.showNotificationOrSilentlyInstall(updates)
                }, { Logger.remote().WARNING.log("Unable to update My Apps database", it) })

        autoDispose(disposable)

        return Job.Result.SUCCESS
    }

    override fun getRequiredNetworkType(): JobRequest.NetworkType {
        return JobRequest.NetworkType.CONNECTED
    }
}
