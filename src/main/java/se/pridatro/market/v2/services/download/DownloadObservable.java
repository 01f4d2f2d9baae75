package se.pridatro.market.v2.services.download;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.sweb.DownloadRequest;
import se.pridatro.market.v2.gui.activitys.Lifecycle;
import se.pridatro.market.v2.model.data.ListTileRequestData;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.model.errorhandler.background.BackgroundCommunicationErrorHandler;
import se.pridatro.market.v2.model.sources.AppTileSource;
import se.pridatro.market.v2.services.account.PersistentAccountInfo;
import se.pridatro.market.v2.util.FileAllocator;
import se.pridatro.market.v2.util.apk.PackageAssistant;
import se.pridatro.market.v2.util.resultset.Result;
import se.pridatro.market.v2.util.rx.RxUtils;

/**
 * This class wraps the logics fo all the servie calls so we do not need to store the Intent name any other place.
 * <p/>
 * For extendet documentation about the Service please look at {@link DownloadService}
 */
public class DownloadObservable extends BroadcastReceiver {

    // Standard values
    public static final int ONE_HOUR = 1000 * 60 * 60;

    // Setting up out Intent constants
    public static final String INTENT_FILTER = DownloadObservable.class.getCanonicalName();

    // Fields
    private final PublishSubject<DownloadEvent> observable = PublishSubject.create();
    /**
     * Guards against registering the receiver twice; getAndSet makes the check and the claim one
     * step.
     */
    private final AtomicBoolean isActive = new AtomicBoolean(false);
    private final Context context;

    @Inject protected DownloadRequest downloadRequest;

    // Constructor
    @Inject
    public DownloadObservable(Context context) {
        this.context = context;
    }

    /**
     * This method registry this Observable for on Receive.
     *
     * @param lifecycle Lifecycle of the Context
     * @return This Object
     */
    protected DownloadObservable registry(final Lifecycle lifecycle) {
        // If this already is registered we do nothing
        if (!isActive.getAndSet(true)) {
            // Only broadcasts whose action is INTENT_FILTER reach onReceive.
            context.registerReceiver(this, new IntentFilter(INTENT_FILTER));
            lifecycle
                    .onDestroy()
                    .subscribe(b -> {
                        // unregisterReceiver throws if the receiver is not registered; that case
                        // is ignored.
                        try {
                            context.unregisterReceiver(this);
                        } catch (Exception ignore) {
                            // if this fails, then we know that we have already unregistered
                        }
                        // Cleared after unregistering so a later registry call registers again.
                        isActive.set(false);
                    }, Logger.w::log);
        }
        return this;
    }

    // When a Download intent is sent the event will be passed on
    @Override
    public void onReceive(Context context, Intent intent) {
        // "e" must be the exact name of a DownloadEvent.EventType or valueOf throws. Missing "d"
        // or "tot" become 0. The subject is a PublishSubject, so an event arriving with no
        // subscriber is lost.
        observable.onNext(new DownloadEvent(
                DownloadEvent.EventType.valueOf(intent.getExtras().getString("e")),
                intent.getExtras().getString("p"),
                intent.getExtras().getLong("d", 0),
                intent.getExtras().getLong("tot", 0),
                intent.getExtras().getString("f")));
    }

    /**
     * Registration is deferred until subscription. Each subscriber calls registry, but isActive
     * lets only the first one register. The stream ends on DESTROY.
     */
    public Observable<DownloadEvent> getObservable(final Lifecycle lifecycle) {
        return Observable.create(e -> {
            registry(lifecycle);
            e.onNext(true);
                })
                .flatMap(b -> observable)
                .compose(RxLifecycle.<DownloadEvent, Lifecycle.Event>bindUntilEvent(lifecycle.onLifecycleEvent(), Lifecycle.Event.DESTROY));
    }

    /**
     * This method returns the events for the given package.
     *
     * @param packageName The name of the package to watch.
     */
    public Observable<DownloadEvent> getObservable(final String packageName, final Lifecycle lifecycle) {
        return getObservable(lifecycle)
                .filter(downloadEvent -> downloadEvent.getPackageName().equals(packageName));
    }

    /***
     * This method adds a package to the download list.
     *
     * @param appId The app id of the app to download.
     */
    public Observable<Object> beginDownload(int appId) {
        return beginDownload(String.valueOf(appId));
    }

    /**
     * Both PendingIntents use request code 0, so repeated calls share one instance of each.
     */
    public Observable<Object> beginDownload(String appId) {
        final Intent intent = new Intent();
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent prepareInstallIntent = ApkInstallerBroadcastReceiver.getPreparedIntent(context);
        final ListTileRequestData requestData = new ListTileRequestData();
        requestData.appId = String.valueOf(appId);

        AppTileSource tileSource = new AppTileSource(context);
        // Result.asThrows turns a failed lookup into an error. Only AppTileData items start a
        // download, one per matching tile.
        return tileSource.asSource(requestData, new BackgroundCommunicationErrorHandler(context))
                .asObservable()
                .compose(Result.asThrows())
                .flatMap(Observable::fromIterable)
                .filter(tile -> tile instanceof AppTileData)
                .cast(AppTileData.class)
                .flatMap(tile -> beginDownload(
                        tile.appId,
                        tile.packageName,
                        tile.title,
                        tile.parentCategoryName,
                        downloadRequest.builder()
                                .addAppId(tile.appId)
                                .addSessionId()
                                .addTrackingUid(new PersistentAccountInfo(context).getUserId())
                                .asObservable(),
                        pendingIntent,
                        prepareInstallIntent));
    }

    /***
     * This method adds a package to the download list.
     *
     * @param appId      The app id of the app to download.
     * @param packageName The name of the package to download.
     * @param title       The title of the app to download.
     * @param categoryName
     */
    public Observable<Boolean> beginDownload(final int appId,
                                             final String packageName,
                                             final String title,
                                             final String categoryName,
                                             Observable<String> trackingUid,
                                             final PendingIntent pendingIntent,
                                             final PendingIntent prepareInstallIntent) {
        // initDownload runs once per value trackingUid emits, so each emission starts the service
        // again.
        return trackingUid.map(t -> initDownload(appId, packageName, title, categoryName, t, pendingIntent, prepareInstallIntent, true));
    }

    /***
     * This method run a download in background
     */
    public Observable<Boolean> beginDownload(final int appId,
                                             final String packageName,
                                             final String title,
                                             final String categoryName,
                                             Observable<String> trackingUid,
                                             final PendingIntent prepareInstallIntent) {
        // Passes no PendingIntent and sends false as the "ssn" extra.
        return trackingUid.map(t -> initDownload(appId, packageName, title, categoryName, t, null, prepareInstallIntent, false));
    }

    /**
     * Subscribes itself; errors go to the standard error consumer and nothing is returned to the
     * caller.
     */
    public void beginDownloadODPSilently() {
        beginDownload(
                0,
                context.getPackageName(),
                context.getString(R.string.App_Name),
                "",
                downloadRequest.builder().addDownloadOdpa().addSessionId().asObservable(),
                ApkInstallerBroadcastReceiver.getPreparedIntent(context))
                .subscribe(Functions.emptyConsumer(), RxUtils.getStandardErrorConsumer());
    }

    /**
     * "a" selects the action for DownloadService: 1 starts a download, 0 cancels (see cancel). The
     * result is always true, even when startService only logged a failure.
     */
    private boolean initDownload(int appId, String packageName, String title, String categoryName, String trackingUid, PendingIntent pendingIntent, PendingIntent prepareInstallIntent, boolean silently) {
        Intent i = new Intent(context, DownloadService.class);
        i.putExtra("a", 1);
        i.putExtra("p", packageName);
        i.putExtra("appId", appId);
        i.putExtra("categoryName", categoryName);
        i.putExtra("appId", appId);
        i.putExtra("t", title);
        i.putExtra("u", trackingUid);
        i.putExtra("ssn", silently);
        i.putExtra("i", pendingIntent);
        i.putExtra("ic", prepareInstallIntent);
        startService(i);
        return true;
    }

    /***
     * This method removes a package from the download list.
     *
     * @param packageName The name of the package to download.
     */
    public void cancel(final String packageName) {
        Intent i = new Intent(context, DownloadService.class);
        // A cancel carries only the action and the package name.
        i.putExtra("a", 0);
        i.putExtra("p", packageName);
        startService(i);
    }

    // try to start it as a Service, if it fails then start it as a foreground service.
    private void startService(Intent intent) {
        // On Android O and later, startService throws IllegalStateException while the app is in
        // the background. The fallback starts a foreground service, which must then call
        // startForeground within the platform time limit. Below O the failure is only logged.
        try {
            context.startService(intent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Logger.local().VERBOSE.log("starting download service in foreground");
                    context.startForegroundService(intent);
                } catch (Exception ex) {
                    Logger.remote().ERROR.log(ex);
                }
            } else {
                Logger.remote().ERROR.log(e);
            }
        }
    }

    /**
     * This method will delete all files that is related to the given package
     *
     * @param packageName the given packagename
     * @return an Observable with the result
     */
    public Observable<Boolean> clean(final String packageName) {
        return Observable.create(e -> {
            try {
                // Any exception, including a null listing of a location, ends the remaining scan.
                // Completion is still signalled.
                for (String location : new FileAllocator().getCacheFileLocation(context)) {
                    for (File file : new File(location).listFiles()) {
                        // A file is removed only if it parses as an archive for this package. The
                        // delete result is not checked.
                        if (file.isFile() && packageName.equals(getApkPackageName(context, file.getAbsolutePath()))) {
                            Logger.local().INFO.log("Delete old APK file: " + file);
                            file.delete();
                        }
                    }
                }
            } catch (Exception ignore) {
                // failures while cleaning are ignored
            }
            // Emits no value; subscribers see completion only.
            e.onComplete();
        });
    }

    /**
     * This method removes all APK files that is older then one hour in all known apk folder
     *
     * @return and Observable with the result
     */
    public Observable<Boolean> cleanAll() {
        return Observable.create(e -> {
            for (String location : new FileAllocator().getCacheFileLocation(context)) {
                File[] files = new File(location).listFiles();
                if (files != null) {
                    for (File file : files) {
                        // ONE_HOUR is 3,600,000 ms. A file last modified 90 minutes ago qualifies
                        // and one from 30 minutes ago does not. The file must also parse as an
                        // APK.
                        if (file.isFile() && file.lastModified() < System.currentTimeMillis() - ONE_HOUR
                                && getApkPackageName(context, file.getAbsolutePath()) != null) {
                            Logger.local().INFO.log("Delete old APK file: " + file);
                            file.delete();
                        }
                    }
                }
            }
            // No catch here. An exception thrown inside create reaches subscribers as onError, and
            // the remaining files are skipped.
            e.onComplete();
        });
    }

    // Returns the package name of the APK file at the given path, or null if it cannot be read
    public static String getApkPackageName(Context context, String path) {
        // Flags 0 request only basic package data; a file that cannot be parsed yields null.
        PackageInfo info = new PackageAssistant(context).getPackageArchiveInfo(path, 0);
        return info != null ? info.packageName : null;
    }
}
