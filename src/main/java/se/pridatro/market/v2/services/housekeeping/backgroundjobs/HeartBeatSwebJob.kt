/*
 * Scheduled background job that posts a heartbeat carrying the device model, the SDK level and, in
 * some builds, the versions of the packages the installed-packages database lists as ourPackages.
 * onRunJob builds the request with buildHeartBeatRequest and sends it through ServiceProvider
 * against HeartbeatResource on an io thread. The job also runs on first launch and needs a
 * connected network; its max time defaults to seven days, with a two-day flex.
 */
package se.pridatro.market.v2.services.housekeeping.backgroundjobs

import android.content.Context
import android.os.Build

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.com.ServiceProvider
import se.pridatro.market.v2.com.sweb.SwebConfiguration
import se.pridatro.market.v2.com.sweb.requests.HeartbeatResource
import se.pridatro.market.v2.compat.MyAppsDbAccess
import se.pridatro.market.v2.compat.remotelog.packagelogging.InstalledPackagesDb
import se.pridatro.market.v2.model.errorhandler.EmptyHandler
import se.pridatro.market.v2.services.housekeeping.BackgroundJob
import se.pridatro.market.v2.util.LightweightHelper

class HeartBeatSwebJob(private val maxTime: Long = TimeUnit.DAYS.toMillis(7)) : BackgroundJob() {

    /**
     * Two days in milliseconds, returned as the flex window by getTimeIntervalFlex.
     */
    private val timeIntervalFlex = TimeUnit.DAYS.toMillis(2)

    override fun getAlsoStartOnFirstLaunch(): Boolean {
        return true
    }

    override fun getMaxTime(): Long {
        return maxTime
    }

    override fun getTimeIntervalFlex(): Long {
        return timeIntervalFlex
    }

    override fun onRunJob(params: Job.Params): Job.Result {
        val context = getContext()

        val req = buildHeartBeatRequest(context)

        val disposable = ServiceProvider().performRequest(HeartbeatResource::class.java, req, EmptyHandler(), SwebConfiguration(context))
                .subscribeOn(Schedulers.io())
                .subscribe({ },
                        { Logger.remote().WARNING.log("Unable to post heartbeat", it) })

        // The post may still be in flight when onRunJob returns, so the subscription goes to
        // autoDispose; an error is only logged, and the result stays SUCCESS.
        autoDispose(disposable)

        return Job.Result.SUCCESS
    }

    override fun getRequiredNetworkType(): JobRequest.NetworkType {
        return JobRequest.NetworkType.CONNECTED
    }

    companion object {
        /**
         * Returns an empty list unless LightweightHelper.includePackageLogging allows package
         * logging; otherwise it maps each ourPackages entry to a HeartbeatPackageName and keeps
         * only the filled-in entries.
         */
        private fun getInstalledApps(context: Context): List<HeartbeatResource.HeartbeatPackageName> {
            return if (LightweightHelper.includePackageLogging(context)) {

                val installedPackages = InstalledPackagesDb(context, MyAppsDbAccess(context)).installedPackages
                val ourPackages = installedPackages.ourPackages

                ourPackages.map {
                    HeartbeatResource.HeartbeatPackageName()
                            .also { name ->
                                name.appVersion = "${it.versionCode}"
                                // A null package name becomes an empty string, so the filter below
                                // drops that entry; for example, a package with versionCode 12 and
                                // a null name is left out.
                                name.packageName = it.packageName ?: ""
                            }
                }.filter {
                    it.packageName.isNotEmpty() && it.appVersion.isNotEmpty()
                }
            } else emptyList()
        }

        fun buildHeartBeatRequest(context: Context): HeartbeatResource.HeartbeatReq {
            return HeartbeatResource.HeartbeatReq()
                    .also {
                        it.deviceName = Build.MODEL
                        it.osVersion = "${Build.VERSION.SDK_INT}"

                        // Lightweight builds send an empty package list without reading the
                        // installed-packages database at all.
                        it.packages = if (LightweightHelper.isLightweightVersion(context)) emptyList() else getInstalledApps(context)
                    }
        }
    }
}
