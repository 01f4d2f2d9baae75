/*
 * Implements the download-button flow as an Observable of ProgressEvents. HTML5 apps take a
 * separate path: the app asks the server for a redirect URI and opens it, either in the browser or
 * in the in-app game player, and then emits IDLE. For other apps, subscribing first checks free
 * storage. With enough space, the download starts, the app is registered in the my-apps database,
 * and its package is prepared, each step running only after the one before it emits. Without
 * enough space, a dialog is shown and the flow ends with IDLE. The main path subscribes on the io
 * scheduler; steps that touch the UI are switched to the main thread.
 */
package se.pridatro.market.v2.gui.components.downloadapp.flow;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.DownloadRequest;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.DownloadResource;
import se.pridatro.market.v2.com.sweb.requests.list.enums.ClientPlatform;
import se.pridatro.market.v2.gui.components.downloadapp.DownloadFlow;
import se.pridatro.market.v2.gui.components.downloadapp.DownloadStatus;
import se.pridatro.market.v2.gui.components.downloadapp.ProgressEvent;
import se.pridatro.market.v2.gui.modules.AppDetailActivityModule;
import se.pridatro.market.v2.gui.modules.HTML5GamePlayActivityModule;
import se.pridatro.market.v2.model.data.tiles.AppDetailTileData;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.model.errorhandler.SilentRetry;
import se.pridatro.market.v2.services.account.PersistentAccountInfo;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerNames;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerParameterName;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackingParameter;
import se.pridatro.market.v2.services.applandtracker.TrackingType;
import se.pridatro.market.v2.services.download.ApkInstallerBroadcastReceiver;
import se.pridatro.market.v2.services.download.DownloadEvent;
import se.pridatro.market.v2.services.download.DownloadObservable;
import se.pridatro.market.v2.services.myapps.MyAppsDatabaseObservable;
import se.pridatro.market.v2.services.packagemanager.PackageObservable;
import se.pridatro.market.v2.util.FileAllocator;
import se.pridatro.market.v2.util.apk.PackageAssistant;

public class Download implements DownloadFlow {
    private final Context context;
    private final DownloadObservable downloadService;
    protected DownloadRequest downloadRequest;
    private final Provider<AppDetailActivityModule.AppDetailActivityManager.IntentWrapper> intentWrapperProvider;
    protected MyAppsDatabaseObservable myAppsDatabaseObservable;
    protected FileAllocator fileAllocator;
    private final PackageObservable packageObservable;
    protected PackageAssistant packageAssistant;
    protected PridatroTracker pridatroTracker;

    @Inject
    public Download(Context context, DownloadObservable downloadService,
                    Provider<AppDetailActivityModule.AppDetailActivityManager.IntentWrapper> intentWrapperProvider,
                    MyAppsDatabaseObservable myAppsDatabaseObservable, FileAllocator fileAllocator,
                    PackageObservable packageObservable, DownloadRequest downloadRequest,
                    PridatroTracker pridatroTracker) {
        this.context = context;
        this.downloadService = downloadService;
        this.intentWrapperProvider = intentWrapperProvider;
        this.myAppsDatabaseObservable = myAppsDatabaseObservable;
        this.fileAllocator = fileAllocator;
        this.packageObservable = packageObservable;
        this.downloadRequest = downloadRequest;
        this.pridatroTracker = pridatroTracker;
    }

    /**
     * The detail-page entry point; it runs the same flow as getDownloadFlow.
     */
    @Override
    public Observable<ProgressEvent> get(AppDetailTileData data) {
        return getDownloadFlow(data);
    }

    public Observable<ProgressEvent> getDownloadFlow(AppTileData data) {
        // Without a download service the flow is a single IDLE event, so the button just stays
        // idle.
        if (downloadService == null) {
            return Observable.just(new ProgressEvent(DownloadStatus.IDLE));
        }

        // Precondition: on this path data must be an AppDetailTileData, because the HTML5 check
        // casts it before testing the platform.
        if (isHTML5App((AppDetailTileData)data)) {
            DownloadResource.Req req = new DownloadResource.Req();
            req.appId = data.appId;
            // The request is retried silently up to 3 times. Results are handled on the main
            // thread because the handler starts activities and shows a toast.
            return new ServiceProvider().performRequest(DownloadResource.class, req,
                    new SilentRetry(3),
                    new SwebConfiguration(context)).observeOn(AndroidSchedulers.mainThread())
                    .flatMap((resp) -> {
                        // A null redirect does nothing beyond the final IDLE. An empty redirect
                        // shows the "unable to play" toast. Only a non-empty redirect is tracked
                        // and launched.
                        if (resp.redirectUri != null) {
                            String redirectUri = resp.redirectUri;
                            if (!redirectUri.isEmpty()) {
                                // Two events are recorded before launch: the launch, with app id,
                                // title, timestamp and category, and the launch type, HTML5.
                                pridatroTracker.track(TrackingType.EVENT, PridatroTrackerNames.GAME_LAUNCH,
                                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_ID, "" + data.appId),
                                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_NAME, data.title),
                                        new PridatroTrackingParameter(PridatroTrackerParameterName.DATE, "" + System.currentTimeMillis()),
                                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_CATEGORY, data.parentCategoryName));

                                pridatroTracker.track(TrackingType.EVENT, PridatroTrackerNames.GAME_LAUNCH_TYPE,
                                        new PridatroTrackingParameter(PridatroTrackerParameterName.TYPE, "HTML5"));

                                // The browser is used when the game_opens_in_browser resource is
                                // true or the device runs an API level below KitKat; otherwise the
                                // in-app HTML5 player opens with the URL and app id.
                                if (context.getResources().getBoolean(R.bool.game_opens_in_browser)
                                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(redirectUri));
                                    context.startActivity(intent);
                                } else {
                                    HTML5GamePlayActivityModule.IntentWrapper wrapper =
                                            new HTML5GamePlayActivityModule.IntentWrapper();
                                    wrapper.url.set(redirectUri);
                                    wrapper.appId.set(data.appId);

                                    wrapper.startActivity(context);
                                }
                            } else {
                                Toast.makeText(context, R.string.unable_to_play_game, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Every response, whatever its redirect value, ends this path with exactly
                        // one IDLE event.
                        return Observable.just(new ProgressEvent(DownloadStatus.IDLE));
                    });
        }

        // Starting from just(true) keeps beginDownload, the download-request builder and the
        // PendingIntent creation inside a lambda, so none of them run until subscription. The
        // download request times out after 10 seconds.
        Observable<ProgressEvent> downloadFlow =
                Observable.just(true)
                .flatMap((start) ->
                        downloadService.beginDownload(data.appId,
                                data.packageName,
                                data.title,
                                data.parentCategoryName,
                                downloadRequest.builder()
                                        .addAppId(data.appId)
                                        .addTrackingUid(new PersistentAccountInfo(context)
                                                .getUserId())
                                        .addSessionId()
                                        .asObservable()
                                        .timeout(10, TimeUnit.SECONDS),
                                getIntentForAppDetailPage(data),
                                ApkInstallerBroadcastReceiver.getPreparedIntent(context))
                )
                .flatMap((result) -> myAppsDatabaseObservable.registry(data.appId, data.packageName, true,
                        data.title, data.parentCategoryName))
                .flatMap((result) -> packageObservable.preparedPackage(data.packageName))
                .map((result) -> new ProgressEvent(DownloadEvent.EventType.DOWNLOAD_STARTED, data.packageName))
                .onErrorResumeNext((e) -> {
                    // Any error in the chain is turned into two events, ERROR and then
                    // DOWNLOAD_FLOW_COMPLETED, so subscribers never get onError from this part.
                    return Observable.just(
                            new ProgressEvent(DownloadEvent.EventType.ERROR, data.packageName),
                            new ProgressEvent(DownloadEvent.EventType.DOWNLOAD_FLOW_COMPLETED, data.packageName));
                });


        // defer postpones the space check to subscription time and runs it on the io scheduler, so
        // each subscription checks the current free space again.
        return Observable.defer(() -> {
            // requiredSpace stays 0 when the tile has no file size or a non-positive one. For
            // example, a fileSize of 5000000 gives a requiredSpace of 5000000, while a null or -1
            // gives 0.
            long requiredSpace = 0;
            if (data instanceof AppDetailTileData
                    && ((AppDetailTileData)data).fileSize != null
                    && ((AppDetailTileData)data).fileSize > 0) {
                requiredSpace = ((AppDetailTileData)data).fileSize;
            }

            if (fileAllocator.hasEnoughSpace(context, requiredSpace)) {
                // On success the sequence is DOWNLOAD_STARTED (emitted at once for immediate
                // feedback), DOWNLOAD_STARTED from the chain, then IDLE. On failure it is
                // DOWNLOAD_STARTED, ERROR, DOWNLOAD_FLOW_COMPLETED, then IDLE.
                return Observable.concat(
                        Observable.just(new ProgressEvent(DownloadEvent.EventType.DOWNLOAD_STARTED, data.packageName)),
                        downloadFlow,
                        Observable.just(new ProgressEvent(DownloadStatus.IDLE)));
            } else {
                // The inner subscribeOn moves this to the main thread, which the dialog needs. It
                // emits one IDLE, completes, and then logs the shortage remotely with the app id.
                return Observable.<ProgressEvent>create((emiter) -> {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.This_device_doesnt_have_enough_space_to___)
                            .setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss())
                            .show();

                    emiter.onNext(new ProgressEvent(DownloadStatus.IDLE));
                    emiter.onComplete();

                    Logger.remote().INFO.log("NotEnoughSpace", "User has not enough space for download app: " + data.appId);
                }).subscribeOn(AndroidSchedulers.mainThread());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Builds the notification's tap target, which opens this app's detail page. With request code
     * 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its extras replaced by
     * this call's.
     */
    private PendingIntent getIntentForAppDetailPage(AppTileData data) {
        AppDetailActivityModule.AppDetailActivityManager.IntentWrapper intentWrapper =
                intentWrapperProvider.get();
        intentWrapper.app.set(data);
        return PendingIntent.getActivity(context, 0, intentWrapper.write(context),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Requires packageNeeds to be non-null; an app is HTML5 only when its client platform equals
     * ClientPlatform.HTML5.
     */
    private boolean isHTML5App(AppDetailTileData data) {
        return data.packageNeeds.clientPlatform == ClientPlatform.HTML5;
    }
}
