package se.pridatro.market.v2.services.housekeeping.delayedjob

import com.evernote.android.job.Job

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.com.ServiceProvider
import se.pridatro.market.v2.com.sweb.SwebConfiguration
import se.pridatro.market.v2.com.sweb.requests.HeartbeatResource
import se.pridatro.market.v2.model.errorhandler.EmptyHandler
import se.pridatro.market.v2.services.housekeeping.DelayedJob
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.HeartBeatSwebJob

/**
 * A heartbeat sent a while after the installed store apps changed. It waits for the answer, so a
 * failed post is rescheduled until DelayedJob's attempt cap.
 */
class DelayedHeartBeatSwebJob : DelayedJob() {

    override fun onRunDelayedJob(params: Job.Params): Job.Result {
        val context = getContext()

        val req = HeartBeatSwebJob.buildHeartBeatRequest(context)

        return try {
            ServiceProvider().performRequest(HeartbeatResource::class.java, req, EmptyHandler(), SwebConfiguration(context))
                    .blockingFirst()
            Job.Result.SUCCESS
        } catch (e: Exception) {
            Logger.local().WARNING.log("Unable to post delayed heartbeat", e)
            Job.Result.RESCHEDULE
        }
    }
}
