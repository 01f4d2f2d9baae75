/*
 * Runs dependency injection into the job before handing control to the subclass's
 * onRunJobWithInjection.
 */
package se.pridatro.market.v2.services.housekeeping

import com.evernote.android.job.Job

import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.application.InjectionApplication

abstract class InjectionBackgroundJob : BackgroundJob() {

    final override fun onRunJob(params: Job.Params): Job.Result {
        try {
            // If the application is not an InjectionApplication, the cast throws and the catch
            // below reports FAILURE.
            val application = context.applicationContext as InjectionApplication
            application.inject(this, application.getModules(context))

            return onRunJobWithInjection(params)
        } catch (e: Exception) {
            Logger.remote().ERROR.log(e)
            return Result.FAILURE
        }
    }

    abstract fun onRunJobWithInjection(params: Job.Params): Job.Result
}
