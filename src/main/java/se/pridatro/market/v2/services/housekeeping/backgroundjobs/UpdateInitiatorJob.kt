package se.pridatro.market.v2.services.housekeeping.backgroundjobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest

import java.util.concurrent.TimeUnit

import se.pridatro.market.v2.services.housekeeping.BackgroundJob
import se.pridatro.market.v2.services.update.UpdateInitiator

/**
 * Lets a privileged install update itself: checks for a newer version of the app and starts its
 * download. Does nothing for any other install.
 */
class UpdateInitiatorJob(private val maxTime: Long = TimeUnit.DAYS.toMillis(1)) : BackgroundJob() {

    override fun getMaxTime(): Long {
        return maxTime
    }

    override fun onRunJob(params: Job.Params): Job.Result {
        autoDispose(UpdateInitiator.updateIfPrivApp(context))

        return Job.Result.SUCCESS
    }

    override fun getRequiredNetworkType(): JobRequest.NetworkType {
        return JobRequest.NetworkType.CONNECTED
    }
}
