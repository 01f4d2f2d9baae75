/*
 * Watches for prepared packages to be installed. onCreate injects the service and registers a
 * receiver for package added and replaced broadcasts. Each start command resets a stop timer and
 * stops at once when nothing is prepared. A broadcast for a prepared package removes it from
 * PackageObservable's persisted set and cleans its download on an io thread. The service stops
 * when the set is empty, when the timer fires, or through stopSelf elsewhere; onDestroy cancels
 * the timer and unregisters the receiver.
 */
package se.pridatro.market.v2.services.packagemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.services.download.DownloadObservable;

/**
 * Watches for the prepared packages ({@link PackageObservable}) to be installed; once one is, it
 * is forgotten and its downloaded APK file removed. Stops when no package is left, or after a
 * while without an install.
 */
public class PackageService extends Service {

    /**
     * Counted from the latest start command, since onStartCommand pushes the pending stop back
     * each time.
     */
    private static final long MAX_WAIT_MILLIS = TimeUnit.MINUTES.toMillis(15);

    @Inject
    protected PackageObservable packageObservable;
    @Inject
    protected DownloadObservable downloadObservable;

    /**
     * Runs the stop Runnable on the main thread, where the service's lifecycle callbacks also run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stop = this::stopSelf;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() == null) {
                return;
            }
            String packageName = intent.getData().getSchemeSpecificPart();
            // removePreparedPackage is true only while the name is still in the set, so an added
            // and a replaced broadcast for one install clean the download only once. Installs of
            // other packages reach only the empty check below.
            if (packageObservable.removePreparedPackage(packageName)) {
                Logger.local().INFO.log("Prepared package installed: " + packageName);
                // A failed clean is only logged; the service keeps watching the remaining
                // packages.
                downloadObservable.clean(packageName)
                        .subscribeOn(Schedulers.io())
                        .subscribe(Functions.emptyConsumer(), Logger.w::log);
            }
            stopIfNothingPrepared();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        InjectionApplication application = InjectionApplication.getApplication(this);
        application.inject(this, application.getModules(this, this));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps one pending stop, so the last 15 minutes run from this start.
        handler.removeCallbacks(stop);
        handler.postDelayed(stop, MAX_WAIT_MILLIS);
        stopIfNothingPrepared();
        // Not restarted after being killed; the prepared set stays in preferences, and the next
        // preparedPackage call starts the service again.
        return START_NOT_STICKY;
    }

    private void stopIfNothingPrepared() {
        if (packageObservable.getPreparedPackages().isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Removes a pending stop so it does not run against a destroyed service.
        handler.removeCallbacks(stop);
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
