/*
 * Dagger module for the app detail screen; it binds ActivityManager to AppDetailActivityManager,
 * which does the screen's work. On create the manager reads the intent, shows any tile data it
 * carried and fetches full details on an IO thread. When the details arrive it fills in title,
 * price, image, download button, screenshots and comments, and may open the rating dialog or start
 * the download. The download button follows two event streams, the flow a tap starts and the
 * service's events for the package, and two flags decide which one drives it. All subscriptions
 * share one CompositeDisposable that onDestroy clears.
 */
package se.pridatro.market.v2.gui.modules;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Provider;

import dagger.Module;
import dagger.Provides;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.DefaultActivityModule;
import se.pridatro.market.v2.application.DefaultApplicationModule;
import se.pridatro.market.v2.com.sweb.requests.list.tiles.AppDetailTile;
import se.pridatro.market.v2.gui.activitys.AppDetailActivity;
import se.pridatro.market.v2.gui.components.DownloadButtonView;
import se.pridatro.market.v2.gui.components.TileGridView;
import se.pridatro.market.v2.gui.components.downloadapp.ButtonState;
import se.pridatro.market.v2.gui.components.downloadapp.DownloadFlow;
import se.pridatro.market.v2.gui.components.downloadapp.DownloadStatus;
import se.pridatro.market.v2.gui.components.downloadapp.ProgressEvent;
import se.pridatro.market.v2.gui.components.downloadapp.flow.Download;
import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.gui.components.tiles.handler.TileClickListener;
import se.pridatro.market.v2.gui.dialogs.CommentsAndRatingManager;
import se.pridatro.market.v2.gui.dialogs.PushPopupDialogManager;
import se.pridatro.market.v2.gui.dialogs.ScreenshotDialogManager;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.gui.managers.BaseActivityManager;
import se.pridatro.market.v2.gui.managers.SystemLauncherActivityManager;
import se.pridatro.market.v2.gui.managers.UserRetentionManager;
import se.pridatro.market.v2.model.data.ListTileRequestData;
import se.pridatro.market.v2.model.data.TileListData;
import se.pridatro.market.v2.model.data.tiles.AppDetailTileData;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.model.data.tiles.CommentTileData;
import se.pridatro.market.v2.model.data.tiles.SimpleImageTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.errorhandler.gui.AskUserAboutRetry;
import se.pridatro.market.v2.model.sources.AppTileSource;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.model.sources.StaticSource;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.download.DownloadEvent;
import se.pridatro.market.v2.services.download.DownloadObservable;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.services.language.LanguageService;
import se.pridatro.market.v2.services.zones.ZoneService;

/**
 * The page of one app: its title, image and price, a download button that downloads and installs
 * it and shows how far that is, its screenshots (a tap shows them full screen), a button that
 * opens the app's rating dialog, and the comments sent for it.
 */
@Module(includes = {DefaultActivityModule.class, DefaultApplicationModule.class}, overrides = true, injects = AppDetailActivity.class)
public class AppDetailActivityModule {

    // Hands out the detail manager wherever ActivityManager is asked for. overrides = true lets
    // this binding win over one from the included modules.
    @Provides
    ActivityManager provideActivityManager(AppDetailActivityManager activityManager) {
        return activityManager;
    }

    // Its state is written on the main thread: in onCreate and in subscribers that observe on the
    // main thread. No locking is used.
    public static class AppDetailActivityManager extends BaseActivityManager {

        private final Download download;
        private final DownloadObservable downloadObservable;
        private final CommentsAndRatingManager commentsAndRatingManager;
        private final ScreenshotDialogManager screenshotDialogManager;
        /**
         * Holds the detail request and every flow and download subscription. onDestroy clears it,
         * which disposes them all so no callback touches the views after the screen is gone.
         */
        private final CompositeDisposable disposables = new CompositeDisposable();

        private IntentWrapper intentWrapper;
        /**
         * Starts as the tile from the intent and may be null. It is replaced by the fetched
         * details, and the cancel button reads it.
         */
        private AppTileData data;
        /**
         * Stays null until details arrive. startDownload and the rate button depend on it.
         */
        private AppDetailTileData detailData;
        private ButtonState buttonState;
        private DownloadButtonView downloadButton;
        /**
         * Ensures the subscription to the service's events for the package is made at most once
         * per manager, however often showButton runs.
         */
        private boolean downloadEventsObserved;

        /** The running flow has asked the download service to download. */
        private boolean flowStartedDownload;
        /** The download service has reported on the download started last. */
        private boolean serviceReported;

        @Inject
        public AppDetailActivityManager(Activity activity, SystemLauncherActivityManager systemLauncherActivityManager, PushPopupDialogManager pushPopupDialogManager, UserRetentionManager userRetentionManager, GoogleAnalyticTracker googleAnalyticTracker, Provider<ImageLoader> imageLoaderProvider, PridatroTracker pridatroTracker, Provider<SettingSource> settingSourceProvider, LanguageService languageService, ZoneService zoneService,
                                        Download download, DownloadObservable downloadObservable, CommentsAndRatingManager commentsAndRatingManager, ScreenshotDialogManager screenshotDialogManager) {
            super(activity, systemLauncherActivityManager, pushPopupDialogManager, userRetentionManager, googleAnalyticTracker, imageLoaderProvider, pridatroTracker, settingSourceProvider, languageService, zoneService);
            this.download = download;
            this.downloadObservable = downloadObservable;
            this.commentsAndRatingManager = commentsAndRatingManager;
            this.screenshotDialogManager = screenshotDialogManager;
        }

        @Override
        public int getContentView() {
            return R.layout.activity_app_detail;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            intentWrapper = new IntentWrapper();
            intentWrapper.read(activity.getIntent());

            // Hidden until details give a state; showButton then sets its real visibility.
            downloadButton = (DownloadButtonView) activity.findViewById(R.id.app_detail_download_button);
            downloadButton.setVisibility(View.INVISIBLE);
            // Cancel uses the package name from data, which may still be the intent's tile. Before
            // any data it does nothing.
            downloadButton.findViewById(R.id.progress_bar_cancel).setOnClickListener(v -> {
                if (data != null) {
                    downloadObservable.cancel(data.packageName);
                }
            });

            buttonState = new ButtonState(activity, R.string.Download, download);

            // Showing the intent's tile at once fills the page before the request returns.
            data = intentWrapper.app.get();
            if (data != null) {
                showApp(data);
            }
            // firstStart is false after recreation. installApp and shallOpenRatingDialog therefore
            // act only on the first creation, and a rotation does not start the download or open
            // the dialog again.
            loadDetails(savedInstanceState == null);
        }

        @Override
        public void onDestroy() {
            // clear disposes every subscription, including a detail request still running and the
            // download streams.
            disposables.clear();
            super.onDestroy();
        }

        /**
         * Fetches the app's details by its id, or else by its package name.
         */
        private void loadDetails(final boolean firstStart) {
            final ListTileRequestData request = new ListTileRequestData();
            // Example: an intent tile with appId 42 sends "42". A tile with appId 0, or no tile at
            // all, falls back to the package name, which goes into the same appId field.
            if (data != null && data.appId > 0) {
                request.appId = String.valueOf(data.appId);
            } else if (!TextUtils.isEmpty(intentWrapper.appPackageName.get())) {
                request.appId = intentWrapper.appPackageName.get();
            } else {
                // With neither an id nor a package name there is nothing to show, so the screen
                // logs remotely and closes.
                Logger.remote().WARNING.log("App page opened without an app");
                activity.finish();
                return;
            }
            request.extendResult = true;

            // defer builds the source only when the stream is subscribed, so AppTileSource is
            // created and queried on the IO thread that subscribeOn sets. Failed results are
            // dropped, and take(1) ends the stream after the first success, so onDetails runs at
            // most once per loadDetails. Errors are only logged.
            disposables.add(Observable.defer(() -> new AppTileSource(activity)
                    .asSource(request, new AskUserAboutRetry(activity))
                    .asObservable())
                    .filter(result -> result.isSuccess())
                    .take(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onDetails(result.get(), firstStart), Logger.w::log));
        }

        private void onDetails(TileListData tiles, boolean firstStart) {
            AppDetailTileData details = null;
            // The first AppDetailTileData in the list wins; later ones and other tile types are
            // ignored.
            for (TileData tile : tiles) {
                if (tile instanceof AppDetailTileData) {
                    details = (AppDetailTileData) tile;
                    break;
                }
            }
            if (details == null) {
                // Without details the page keeps what the intent showed, and the download button
                // stays invisible.
                Logger.remote().WARNING.log("No details for app " + data);
                return;
            }
            // data and detailData now refer to the same object, so cancel and download use the
            // fetched package name.
            data = details;
            detailData = details;
            showApp(details);
            showButton();
            showScreenshots(details);
            showComments(details);
            // The rate button gets its listener only here, so from this code a tap before details
            // arrive does nothing.
            activity.findViewById(R.id.app_detail_rate).setOnClickListener(v -> commentsAndRatingManager.showDialog(detailData.appId));

            // Boolean.TRUE.equals treats a null slot value as false.
            if (firstStart && Boolean.TRUE.equals(intentWrapper.shallOpenRatingDialog.get())) {
                commentsAndRatingManager.showDialog(details.appId);
            }
            // startDownload runs after showButton, so the flow's events reach a button that is
            // already set up and followed by the service.
            if (firstStart && Boolean.TRUE.equals(intentWrapper.installApp.get())) {
                startDownload();
            }
        }

        private void showApp(AppTileData app) {
            activity.setTitle(app.title);
            ((TextView) activity.findViewById(R.id.app_detail_title)).setText(app.title);

            TextView price = (TextView) activity.findViewById(R.id.app_detail_price);
            // A positive price with a display string shows that string. A positive price without
            // one shows String.valueOf of the number. A price of zero or below shows the free
            // label.
            if (app.price > 0 && !TextUtils.isEmpty(app.priceDisplayString)) {
                price.setText(app.priceDisplayString);
            } else if (app.price > 0) {
                price.setText(String.valueOf(app.price));
            } else {
                price.setText(R.string.app_detail_free);
            }

            // The promo image is preferred and the icon is the fallback. With neither, the image
            // view is left as it was.
            String image = !TextUtils.isEmpty(app.promoUri) ? app.promoUri : app.iconUri;
            if (!TextUtils.isEmpty(image)) {
                imageLoaderProvider.get().loadImage(activity, image,
                        (ImageView) activity.findViewById(R.id.app_detail_image));
            }
        }

        /** One image tile a screenshot; a tap shows them all in the full-screen viewer. */
        private void showScreenshots(AppDetailTileData details) {
            // With no screenshots the grid keeps the visibility its layout gives it.
            if (details.screenshotUris == null || details.screenshotUris.isEmpty()) {
                return;
            }
            TileListData tiles = new TileListData();
            for (String uri : details.screenshotUris) {
                SimpleImageTileData tile = new SimpleImageTileData();
                tile.uri = uri;
                tiles.add(tile);
            }
            TileGridView grid = (TileGridView) activity.findViewById(R.id.app_detail_screenshots);
            grid.setVisibility(View.VISIBLE);
            // The click listener captures the same tiles list, so the viewer gets every screenshot
            // along with the tapped one.
            grid.applyTileListSource(new StaticSource<>(tiles));
            grid.setTileClickListener(new TileClickListener() {
                @Override
                public void onTileClick(Tile tile, TileData data) {
                    // data here is the tapped tile, the parameter that hides the field of the same
                    // name.
                    screenshotDialogManager.show(tiles, data);
                }

                @Override
                public boolean onTileLongClick(Tile tile, TileData data) {
                    // Returning false leaves long clicks unhandled.
                    return false;
                }
            });
        }

        /** One comment tile a comment, as the backend lists them. */
        private void showComments(AppDetailTileData details) {
            // With no comments the grid keeps the visibility its layout gives it.
            if (details.comments == null || details.comments.isEmpty()) {
                return;
            }
            TileListData tiles = new TileListData();
            for (AppDetailTile.Comment comment : details.comments) {
                CommentTileData tile = new CommentTileData();
                tile.nickName = comment.nickName;
                tile.comment = comment.comment;
                tile.rating = comment.rating;
                tiles.add(tile);
            }
            TileGridView grid = (TileGridView) activity.findViewById(R.id.app_detail_comments);
            grid.setVisibility(View.VISIBLE);
            grid.applyTileListSource(new StaticSource<>(tiles));
        }

        /**
         * Shows the download button for the loaded details and follows the downloads of the app.
         */
        private void showButton() {
            downloadButton.setVisibility(buttonState.getVisibility());
            View button = downloadButton.findViewById(R.id.download_button);
            // The label is set only when the view is a TextView; the click listener is set either
            // way.
            if (button instanceof TextView) {
                ((TextView) button).setText(buttonState.getText(detailData));
            }
            button.setOnClickListener(v -> startDownload());
            View menu = downloadButton.findViewById(R.id.download_button_menu);
            menu.setVisibility(buttonState.getMenuVisibility());
            menu.setOnClickListener(v -> buttonState.onMenu());
            // Starts in DEFAULT; flow and service events then move it to progress or installing.
            downloadButton.updateDownloadButtonVisibility(DownloadButtonView.DownloadButtonState.DEFAULT);

            // With a null package name no service events can be matched, so none are followed.
            // getLifecycle requires the activity to implement HasLifecycle.
            if (!downloadEventsObserved && detailData.packageName != null) {
                downloadEventsObserved = true;
                disposables.add(downloadObservable.getObservable(detailData.packageName, getLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onDownloadEvent, Logger.w::log));
            }
        }

        /** Runs the button's flow for the app. */
        public void startDownload() {
            // Before details arrive there is nothing to download. A shallow installApp request
            // waits for onDetails, which calls this again.
            if (detailData == null) {
                return;
            }
            DownloadFlow flow = buttonState.onClick();
            // Both flags are reset for the new flow, so a report from an earlier download does not
            // mute this one.
            flowStartedDownload = false;
            serviceReported = false;
            // Each tap adds a subscription, and earlier flows are not disposed here.
            disposables.add(flow.get(detailData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onFlowEvent, Logger.w::log));
        }

        /**
         * Events of the flow. Once the flow has started the download, the service's events tell
         * how it goes: the flow's closing IDLE does not reset the button then.
         */
        private void onFlowEvent(ProgressEvent event) {
            // Once the service has reported, its events alone drive the button, and the flow's
            // events are ignored until the next startDownload.
            if (serviceReported) {
                return;
            }
            // Trace: DOWNLOAD_STARTED sets the flag and is shown. A later event with a null type
            // while the flag is set is skipped. Any other typed event clears the flag and is
            // shown. A null-typed event with the flag clear is shown.
            if (event.getEventType() == DownloadEvent.EventType.DOWNLOAD_STARTED) {
                flowStartedDownload = true;
            } else if (event.getEventType() != null) {
                flowStartedDownload = false;
            } else if (flowStartedDownload) {
                return;
            }
            show(event);
        }

        private void onDownloadEvent(DownloadEvent event) {
            // Set before showing. From now on onFlowEvent returns early until startDownload resets
            // the flag.
            serviceReported = true;
            show(new ProgressEvent(event));
        }

        private void show(ProgressEvent event) {
            DownloadStatus status = event.getStatus();
            // Any status other than DOWNLOADING and INSTALLING, null included, shows the default
            // button.
            if (status == DownloadStatus.DOWNLOADING) {
                downloadButton.setProgress(event.getProgress());
                downloadButton.updateDownloadButtonVisibility(DownloadButtonView.DownloadButtonState.IN_PROGRESS);
            } else if (status == DownloadStatus.INSTALLING) {
                downloadButton.updateDownloadButtonVisibility(DownloadButtonView.DownloadButtonState.INSTALLING);
            } else {
                downloadButton.updateDownloadButtonVisibility(DownloadButtonView.DownloadButtonState.DEFAULT);
            }
        }

        private se.pridatro.market.v2.gui.activitys.Lifecycle getLifecycle() {
            // The cast throws ClassCastException if the activity does not implement HasLifecycle.
            return ((se.pridatro.market.v2.gui.activitys.Lifecycle.HasLifecycle) activity).getPridatroLifecycle();
        }

        /**
         * Opens the page of an app: app (its tile data, or just its id) or appPackageName names
         * it; installApp starts its download at once; shallOpenRatingDialog opens the rating
         * dialog.
         */
        public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {
            public Slot<AppTileData> app = new Slot<>(this, AppTileData.class, "app", null);
            public Slot<String> appPackageName = new Slot<>(this, String.class, "appPackageName", null);
            public Slot<Boolean> installApp = new Slot<>(this, Boolean.class, "installApp", false);
            public Slot<Boolean> shallOpenRatingDialog = new Slot<>(this, Boolean.class, "shallOpenRatingDialog", false);

            /**
             * The no-argument form is the one onCreate uses to read the incoming intent. The
             * injected form passes a ZoneService to the base class.
             */
            public IntentWrapper() {
            }

            @Inject
            public IntentWrapper(ZoneService zoneService) {
                super(zoneService);
            }

            @Override
            public Class<?> getActivityClass() {
                // Intents the wrapper builds open AppDetailActivity.
                return AppDetailActivity.class;
            }
        }
    }
}
