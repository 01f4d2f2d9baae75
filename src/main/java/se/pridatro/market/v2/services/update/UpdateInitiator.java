package se.pridatro.market.v2.services.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.services.BaseBroadcastReceiver;
import se.pridatro.market.v2.services.download.DownloadObservable;

/**
 * Self-update of the store app. A broadcast to this receiver starts the download of the app's
 * newest version; the user's Update button sends it, and so does a privileged (system) app by
 * itself, since only such an app can install its own update without asking.
 */
public class UpdateInitiator extends BaseBroadcastReceiver {

    @Inject
    DownloadObservable downloadObservable;

    public UpdateInitiator() {
    }

    /**
     * True when the app runs from the system image (also after an update of it).
     */
    public static boolean isPrivApp(Context context) {
        int flags = context.getApplicationInfo().flags;
        return (flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /**
     * Starts the download of the app's update (sends the broadcast to this receiver).
     */
    public static void start(Context context) {
        context.sendBroadcast(new Intent(context, UpdateInitiator.class));
    }

    /**
     * For a privileged app: asks the backend for a newer version and, when there is one, starts
     * its download. Returns null for any other app.
     */
    public static Disposable updateIfPrivApp(Context context) {
        if (!isPrivApp(context)) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return new UpdateOdpObservable(appContext).checkForUpdate(appContext)
                .subscribeOn(Schedulers.io())
                .subscribe(update -> start(appContext),
                        e -> Logger.remote().WARNING.log("Unable to check for an update", e));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        performInjection(context);
        downloadObservable.beginDownloadODPSilently();
    }

    /**
     * Called by every activity on creation.
     */
    public static class Util {

        @Inject
        public Util() {
        }

        /**
         * Does nothing unless the app is a privileged app; then updates it when a newer version
         * exists.
         */
        public void executeIfPrivApp(Activity activity) {
            updateIfPrivApp(activity);
        }
    }
}
