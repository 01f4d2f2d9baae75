/*
 * Wraps My Apps storage and the store's list service in Observables. checkForUpdates reads the
 * stored apps and keeps the installed ones. It asks the store for their tiles in one request and
 * emits those whose versionCode is higher than the installed one.
 * showNotificationOrSilentlyInstall takes such a list and either starts each download, where
 * silent install is supported, or posts one notification per app. No state is kept between calls
 * beyond the injected collaborators.
 */
package se.pridatro.market.v2.services.myapps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.com.sweb.DownloadRequest;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.ListResource;
import se.pridatro.market.v2.com.sweb.requests.list.tiles.AppTile;
import se.pridatro.market.v2.compat.MyAppsDbAccess;
import se.pridatro.market.v2.gui.modules.AppDetailActivityModule;
import se.pridatro.market.v2.gui.util.NoticationUtil;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.services.download.ApkInstallerBroadcastReceiver;
import se.pridatro.market.v2.services.download.DownloadObservable;
import se.pridatro.market.v2.util.apk.PackageAssistant;
import se.pridatro.market.v2.util.apk.SilentInstaller;
import se.pridatro.market.v2.util.rx.RxUtils;

/**
 * The My Apps database as Observables: registering downloaded apps, and finding the installed
 * ones that the store has a newer version of.
 */
public class MyAppsDatabaseObservable {

    /**
     * On Android O and later this channel is set up before each update notification, since a
     * notification posted to a channel that does not exist is not shown.
     */
    private static final String CHANNEL_ID = "default";
    /** Update notifications use this plus the app id as their id. */
    private static final int NOTIFICATION_ID_BASE = 1000;

    private final Context context;
    private final MyAppsDbAccess dbAccess;
    private final PackageAssistant packageAssistant;
    private final DownloadObservable downloadObservable;
    private final DownloadRequest downloadRequest;

    @Inject
    public MyAppsDatabaseObservable(Context context, MyAppsDbAccess dbAccess, PackageAssistant packageAssistant,
                                    DownloadObservable downloadObservable, DownloadRequest downloadRequest) {
        this.context = context;
        this.dbAccess = dbAccess;
        this.packageAssistant = packageAssistant;
        this.downloadObservable = downloadObservable;
        this.downloadRequest = downloadRequest;
    }

    /**
     * Stores the app in My Apps when subscribed to; emits true once.
     */
    public Observable<Boolean> registry(final int appId, final String packageName, final boolean downloadedByUser,
                                        final String title, final String categoryName) {
        // fromCallable runs the database write only on subscription, so calling registry alone
        // stores nothing.
        return Observable.fromCallable(() -> {
            dbAccess.registry(appId, packageName, downloadedByUser, title, categoryName);
            return true;
        });
    }

    /**
     * Asks the store about the installed apps of My Apps (one list request) and emits, once, the
     * apps whose version in the store is newer than the installed one.
     */
    public Observable<List<AppTileData>> checkForUpdates() {
        // defer makes the database and package reads happen at subscription time, on the
        // subscriber's thread, and again for each subscriber.
        return Observable.defer(() -> {
            List<String> appIds = new ArrayList<>();
            for (MyAppsDbAccess.MyApp app : dbAccess.getApps()) {
                // Apps recorded in My Apps but uninstalled since then are left out of the request.
                if (packageAssistant.getInstalledPackageInfo(app.packageName) != null) {
                    appIds.add(String.valueOf(app.appId));
                }
            }
            // With nothing installed, an empty list is emitted without any network call.
            if (appIds.isEmpty()) {
                return Observable.just(new ArrayList<AppTileData>());
            }
            ListResource.ListReq request = new ListResource.ListReq(ListResource.Mode.PUBLIC);
            request.appIds = appIds;
            // For example, three installed apps give three ids and entriesCount 3.
            request.entriesCount = appIds.size();
            return new ListResource().getService(new SwebConfiguration(context))
                    .performRequest(request)
                    .map(response -> {
                        List<AppTileData> updates = new ArrayList<>();
                        // A response with no tiles yields an empty list, not an error; tiles that
                        // are not AppTiles are skipped.
                        if (response.tile != null) {
                            for (ListResource.Tile tile : response.tile) {
                                if (tile instanceof AppTile && isNewerThanInstalled((AppTile) tile)) {
                                    updates.add(AppTileData.transform((AppTile) tile));
                                }
                            }
                        }
                        return updates;
                    });
        });
    }

    private boolean isNewerThanInstalled(AppTile tile) {
        PackageInfo installed = packageAssistant.getInstalledPackageInfo(tile.packageName);
        // The installed package is read again here, so an app removed since the first read is not
        // offered. A tile without a versionCode never counts as newer. For example, 42 in the
        // store against 41 installed is an update, but 42 against 42 is not.
        return installed != null && tile.versionCode != null && tile.versionCode > installed.versionCode;
    }

    /**
     * A privileged app downloads and installs the updates at once; any other app shows one
     * notification per update that opens the app's page.
     */
    public void showNotificationOrSilentlyInstall(List<AppTileData> updates) {
        // Checked once, so every update in the list takes the same branch.
        boolean silent = SilentInstaller.isSilentInstallSupported(context);
        for (AppTileData update : updates) {
            if (silent) {
                // The Disposable is dropped, so each download runs on by itself, and its errors go
                // to the standard error consumer.
                downloadObservable.beginDownload(update.appId, update.packageName, update.title,
                        update.parentCategoryName,
                        downloadRequest.builder().addAppId(update.appId).addSessionId().asObservable(),
                        ApkInstallerBroadcastReceiver.getPreparedIntent(context))
                        .subscribe(Functions.emptyConsumer(), RxUtils.getStandardErrorConsumer());
            } else {
                showUpdateNotification(update);
            }
        }
    }

    private void showUpdateNotification(AppTileData update) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NoticationUtil.setupDefaultChannel(context, CHANNEL_ID);
        }
        AppDetailActivityModule.AppDetailActivityManager.IntentWrapper wrapper =
                new AppDetailActivityModule.AppDetailActivityManager.IntentWrapper();
        wrapper.app.set(update);
        // The request code is the app id, so each app gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras when the same app is notified again.
        PendingIntent contentIntent = PendingIntent.getActivity(context, update.appId,
                wrapper.write(context), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.myapps_update_available))
                .setContentText(update.title)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // One notification per app: a later check for the same app replaces it instead of adding
        // another. For example, app id 12 uses notification id 1012.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID_BASE + update.appId, builder.build());
    }
}
