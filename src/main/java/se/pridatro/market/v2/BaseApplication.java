/*
 * Starts the app-wide services in a fixed order when the process starts. The logger gets the
 * application context, the injector fills the tracker field, the job manager gets its two creators
 * and schedules jobs, and the push request handler starts. Last, the tracker is told whether this
 * is the first start after install.
 */
package se.pridatro.market.v2;

import android.content.SharedPreferences;

import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

import javax.inject.Inject;

import se.pridatro.core.housekeeping.ActiveJobCreator;
import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.gui.activitys.Lifecycle;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.gcm.GcmObservable;
import se.pridatro.market.v2.services.gcm.GcmRequestHandler;
import se.pridatro.market.v2.services.housekeeping.BackgroundJobCreator;
import se.pridatro.market.v2.services.housekeeping.DelayedJob;

/**
 * Starts the app's parts that run without a screen: logging, the tracker and the housekeeping
 * jobs.
 */
public class BaseApplication extends InjectionApplication {

    /**
     * Name of the private preferences file that holds the install flag.
     */
    private static final String PREFERENCES = "BaseApplication";
    private static final String INSTALLED = "installed";

    /** The job creator LogJob registers again when it queues a log. */
    public static JobCreator pridatroJobCreator;

    @Inject
    PridatroTracker pridatroTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else logs, so remote logs from injection and job scheduling can
        // already be queued.
        Logger.setContext(this);
        // Fills pridatroTracker from the app modules; it must run before the tracker call at the
        // end of onCreate.
        inject(this, getModules(this));
        registerActivityLifecycleCallbacks(new ActiveJobCreator().getCallback());

        BackgroundJobCreator creator = new BackgroundJobCreator();
        JobManager jobManager = JobManager.create(this);
        // Both creators are added before scheduling, so the manager can build any job that
        // scheduleAllJobs queues.
        jobManager.addJobCreator(creator);
        jobManager.addJobCreator(DelayedJob.Companion.getDelayedJobCreator());
        pridatroJobCreator = creator;
        creator.scheduleAllJobs(false);

        // Gets a fresh Lifecycle that belongs to no activity.
        new GcmRequestHandler(this, new GcmObservable(this)).start(new Lifecycle());

        pridatroTracker.onApplicationCreate(this, isNewInstall());
    }

    /** True only on the first start after the app was installed. */
    private boolean isNewInstall() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // A missing key reads as false, so the first call returns true and writes the flag. Later
        // calls and later starts return false until the app data is cleared.
        boolean isNewInstall = !preferences.getBoolean(INSTALLED, false);
        if (isNewInstall) {
            preferences.edit().putBoolean(INSTALLED, true).apply();
        }
        return isNewInstall;
    }
}
