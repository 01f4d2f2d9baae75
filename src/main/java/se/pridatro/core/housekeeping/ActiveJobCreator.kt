/*
 * Runs a fixed set of housekeeping jobs against a Context and sends any exception a job throws to
 * the remote logger, so one failing job does not stop the others. The lifecycle callbacks start a
 * run each time an activity is created. They also record the resumed activity in a companion
 * field, cleared when that same activity pauses or is destroyed. forcePerformJobs uses that field
 * to run the jobs on demand, and does nothing while no activity is recorded.
 */
package se.pridatro.core.housekeeping

import android.app.Activity
import android.content.Context
import android.os.Bundle

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.services.housekeeping.activejobs.PrefetchSubscriptionPageUpdaterJob
import se.pridatro.market.v2.services.housekeeping.activejobs.UpdateOdpJob
import se.pridatro.market.v2.util.SimpleActivityLifecycleCallbacks

class ActiveJobCreator {

    fun performAllJobs(context: Context?) {
        // A null context skips every job without logging.
        if (context == null)
            return

        // Jobs run in array order, and each has its own try so a throw in the first still lets the
        // second run.
        for (job in jobs) {
            try {
                job.performTask(context)
            } catch (e: Exception) {
                Logger.remote().ERROR.log(e)
            }

        }
    }

    /**
     * Lifecycle callbacks that run all active jobs whenever an activity is created
     * and keep track of the currently resumed activity.
     */
    fun getCallback(): SimpleActivityLifecycleCallbacks {
        return object : SimpleActivityLifecycleCallbacks() {
            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                super.onActivityCreated(activity, savedInstanceState)
                performAllJobs(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                super.onActivityResumed(activity)
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity?) {
                super.onActivityPaused(activity)

                // Clearing only when the paused activity is the recorded instance keeps a newer
                // resumed activity from being dropped by a later pause of an older one.
                if (activity != null && activity === currentActivity) {
                    currentActivity = null
                }
            }

            override fun onActivityDestroyed(activity: Activity?) {
                super.onActivityDestroyed(activity)

                if (activity != null && activity === currentActivity) {
                    currentActivity = null
                }
            }
        }
    }

    companion object {
        //This is the list of all active jobs.
        private val jobs: Array<ActiveJob>

        init {
            jobs = arrayOf(PrefetchSubscriptionPageUpdaterJob(),
                    UpdateOdpJob())
        }

        /**
         * Lives in the companion, so it is shared by every ActiveJobCreator and its callbacks, and
         * holds the resumed activity until pause or destroy clears it.
         */
        var currentActivity: Activity? = null

        fun forcePerformJobs() {
            currentActivity?.let {
                try {
                    // A fresh creator is enough because the job list lives in the companion.
                    ActiveJobCreator().performAllJobs(it)
                } catch (e: Exception) {
                    Logger.remote().ERROR.log(e)
                }
            }
        }
    }

}
