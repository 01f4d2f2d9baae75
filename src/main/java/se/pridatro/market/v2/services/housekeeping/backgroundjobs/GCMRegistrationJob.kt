/*
 * Scheduled background job that starts RegistrationIntentService when Google Play services report
 * themselves available; it also runs on first launch, needs a connected network, and its max time
 * defaults to one day in milliseconds.
 */
package se.pridatro.market.v2.services.housekeeping.backgroundjobs

import android.content.Intent

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import java.util.concurrent.TimeUnit

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.services.gcm.RegistrationIntentService
import se.pridatro.market.v2.services.housekeeping.BackgroundJob

class GCMRegistrationJob(private val maxTime: Long = TimeUnit.DAYS.toMillis(1)) : BackgroundJob() {

    override fun getAlsoStartOnFirstLaunch(): Boolean {
        return true
    }

    override fun getMaxTime(): Long {
        return maxTime
    }

    override fun onRunJob(params: Job.Params): Job.Result {

        val context = getContext()

        // Without Play services the job does nothing, but it still reports success.
        if (checkPlayServices()) {
            try {
                val registrationIntent = Intent(context, RegistrationIntentService::class.java)
                context.startService(registrationIntent)
            } catch (e: Exception) {
                // Starting a service can be refused while the app is in the background; any
                // exception is logged as a remote warning, and the job still returns SUCCESS.
                Logger.remote()
                        .WARNING
                        .log("Unable to start service from background thread", e)
            }

        }

        return Job.Result.SUCCESS
    }

    private fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        // Any result other than ConnectionResult.SUCCESS, such as a missing or outdated Play
        // services install, counts as unavailable.
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(context)
        return (resultCode == ConnectionResult.SUCCESS)
    }

    override fun getRequiredNetworkType(): JobRequest.NetworkType {
        return JobRequest.NetworkType.CONNECTED
    }
}
