/*
 * Base for one-off jobs that run after a delay and give up after a bounded number of failures.
 * scheduleJob queues a request tagged with the class's simple name, delayedJobCreator turns that
 * tag back into a new instance, and the final onRunJob wraps the subclass's onRunDelayedJob to
 * stop rescheduling once failures reach getMaxAttempts.
 */
package se.pridatro.market.v2.services.housekeeping

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest

import java.util.concurrent.TimeUnit

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.services.housekeeping.delayedjob.DelayedHeartBeatSwebJob

abstract class DelayedJob : Job() {

    companion object {
        internal val delayedJobs = arrayOf(
                DelayedHeartBeatSwebJob()
        )

        val delayedJobCreator = object : JobCreator {

            override fun create(tag: String): Job? {
                for (job in delayedJobs) {
                    // Unlike BackgroundJobCreator, only the exact simple name matches, since
                    // delayed jobs have no forced-run tag.
                    if (tag == job.javaClass.simpleName)
                        try {
                            return job.javaClass.newInstance()
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        } catch (e: InstantiationException) {
                            e.printStackTrace()
                        }
                }

                return null
            }
        }
    }

    open fun getDelay(): Long = TimeUnit.MINUTES.toMillis(15)
    protected open fun getRequiredNetworkType(): JobRequest.NetworkType = JobRequest.NetworkType.CONNECTED
    open fun getMaxAttempts(): Int = 5

    abstract fun onRunDelayedJob(params: Job.Params): Job.Result

    fun scheduleJob(cancelPreviousJob: Boolean = false) {
        if (cancelPreviousJob) {
            JobManager.instance().cancelAllForTag(javaClass.simpleName)
        }
        // Without cancelPreviousJob, a pending request leaves the schedule untouched, so repeated
        // calls do not push the run back.
        if (JobManager.instance().getAllJobRequestsForTag(javaClass.simpleName).isEmpty()) {
            try {
                val builder = JobRequest.Builder(javaClass.simpleName)
                // The window runs from one to two delays: with the default 15 minutes, the job
                // starts between 15 and 30 minutes from now.
                builder.setExecutionWindow(getDelay(), getDelay() * 2)

                builder.setRequiredNetworkType(getRequiredNetworkType())
                        .build()
                        .schedule()
            } catch (e: Exception) {
                Logger.remote().ERROR.log("Failed to schedule delayed job: " + javaClass.simpleName, e)
            }
        } else {
            Logger.local().INFO.log("Job already scheduled: " + javaClass.simpleName)
        }
    }

    final override fun onRunJob(params: Job.Params): Job.Result {
        Logger.local().VERBOSE.log(javaClass.simpleName + ": Starting delayed job")
        val result = onRunDelayedJob(params)
        // Do some verification of result or count of attempts
        Logger.local().VERBOSE.log(javaClass.simpleName + ": Result of delayed job: " + result)

        // Once failures reach the limit, a failed result is reported as SUCCESS so the library
        // stops retrying; with the default of 5, a failure when failureCount is 5 ends the job.
        if (result != Result.SUCCESS && params.failureCount >= getMaxAttempts()) {
            Logger.local().VERBOSE.log(javaClass.simpleName + ": Reached max number of rescheduling attempts (" + getMaxAttempts() + "), cancelling rescheduling.")

            return Result.SUCCESS
        }

        return result
    }
}
