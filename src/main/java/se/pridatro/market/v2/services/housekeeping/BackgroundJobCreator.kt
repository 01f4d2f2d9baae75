/*
 * Maps job tags from the job library back to job classes and schedules the housekeeping jobs. The
 * jobs array holds one prototype per job type; create returns a fresh instance for a matching tag,
 * and scheduleAllJobs asks each BackgroundJob prototype to schedule itself.
 */
package se.pridatro.market.v2.services.housekeeping

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

import se.pridatro.market.v2.services.housekeeping.backgroundjobs.DownloadCleanupJob
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.EventQueueSenderJob
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.GCMRegistrationJob
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.HeartBeatSwebJob
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.MyAppsDatabaseUpdateJob
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.OdpUpdateJob
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.ParentalControlUpdateJob
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.SubscriptionClubStatusUpdaterJob
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.UpdateInitiatorJob

class BackgroundJobCreator : JobCreator {

    companion object {
        private val jobs = arrayOf<Job>(
                HeartBeatSwebJob(),
                LogJob(),
                ParentalControlUpdateJob(),
                EventQueueSenderJob(),
                MyAppsDatabaseUpdateJob(),
                UpdateInitiatorJob(),
                DownloadCleanupJob(),
                SubscriptionClubStatusUpdaterJob(),
                OdpUpdateJob(),
                GCMRegistrationJob()
        )
    }

    override fun create(tag: String): Job? {
        for (job in jobs) {
            // A tag matches either the regular request name or the forced-run name built from
            // BackgroundJob.forceLaunchPrefix, so both kinds of request run the same class.
            if (tag == job.javaClass.simpleName || tag == BackgroundJob.forceLaunchPrefix + job.javaClass.simpleName)
                try {
                    // Reflection needs a public no-argument constructor; if it fails, the trace is
                    // printed, the loop goes on and null is returned when nothing else matches.
                    return job.javaClass.newInstance()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                }
        }

        return null
    }

    fun scheduleAllJobs(forceStartJobs: Boolean = false) {
        for (job in jobs) {
            // Entries that are not BackgroundJob, such as LogJob, are only created here; LogJob is
            // scheduled by its own queueLog.
            if (job is BackgroundJob)
                job.scheduleJob(forceStartJobs)
        }
    }
}
