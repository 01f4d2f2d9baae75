/*
 * Base for recurring housekeeping jobs run by the Android job library: subclasses give the
 * interval and network need, and scheduleJob turns them into job requests tagged with the class's
 * simple name. A forced immediate run is queued separately under forceLaunchPrefix plus that name,
 * a tag BackgroundJobCreator also recognises. Subscriptions handed to autoDispose are cleared when
 * the library cancels the job.
 */
package se.pridatro.market.v2.services.housekeeping

import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import se.pridatro.market.v2.Logger

abstract class BackgroundJob : Job() {

    companion object {
        val forceLaunchPrefix = "forceLaunch"
    }

    protected open fun getRequiredNetworkType(): JobRequest.NetworkType = JobRequest.NetworkType.CONNECTED
    protected abstract fun getMaxTime(): Long
    protected open fun getTimeIntervalFlex(): Long = TimeUnit.HOURS.toMillis(1)
    open fun isPeriodic(): Boolean = true

    // Set this to true if the job should run as soon as the app starts for the first time
    protected open fun getAlsoStartOnFirstLaunch(): Boolean = false

    val compositeDisposable = CompositeDisposable()

    override fun onCancel() {
        super.onCancel()
        // Disposing the tracked subscriptions keeps asynchronous work from outliving a cancelled
        // job.
        compositeDisposable.clear()
    }

    fun autoDispose(disposable: Disposable?) {
        if (disposable != null)
            compositeDisposable.add(disposable)
    }

    fun scheduleJob(forceStartJob: Boolean = false) {
        // Whenever either flag is true, each call cancels any pending forced run and queues a new
        // one that starts at once, apart from the regular request.
        when (forceStartJob || getAlsoStartOnFirstLaunch()) {
            true -> {
                val prefix = forceLaunchPrefix + javaClass.simpleName
                JobManager.instance().cancelAllForTag(prefix)
                JobRequest.Builder(prefix)
                        .startNow()
                        .build().schedule()
            }
            else -> {
            }
        }
        if (JobManager.instance().getAllJobRequestsForTag(javaClass.simpleName).isEmpty()) {
            try {
                val builder = JobRequest.Builder(javaClass.simpleName)
                if (isPeriodic()) {
                    // The flex is capped at the interval: with getMaxTime of 30 minutes and the
                    // default one-hour flex, both become 30 minutes.
                    builder.setPeriodic(getMaxTime(), Math.min(getTimeIntervalFlex(), getMaxTime()))
                } else {
                    builder.setExecutionWindow(1, getMaxTime())
                }
                builder.setRequiredNetworkType(getRequiredNetworkType())
                        .build()
                        .schedule()
            } catch (e: Exception) {
                Logger.remote().ERROR.log("Failed to schedule housekeeping job: " + javaClass.simpleName, e)
            }
        } else {
            println("Job already scheduled: " + javaClass.simpleName)
        }
    }
}
