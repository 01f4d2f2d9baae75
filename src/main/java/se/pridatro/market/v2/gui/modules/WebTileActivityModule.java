package se.pridatro.market.v2.gui.modules;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import javax.inject.Inject;
import javax.inject.Provider;

import dagger.Module;
import dagger.Provides;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.DefaultActivityModule;
import se.pridatro.market.v2.application.DefaultApplicationModule;
import se.pridatro.market.v2.gui.activitys.WebTileActivity;
import se.pridatro.market.v2.gui.dialogs.PushPopupDialogManager;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.gui.managers.BaseActivityManager;
import se.pridatro.market.v2.gui.managers.SystemLauncherActivityManager;
import se.pridatro.market.v2.gui.managers.UserRetentionManager;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.applandtracker.TrackingType;
import se.pridatro.market.v2.services.deeplinking.UriParser;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.services.language.LanguageService;
import se.pridatro.market.v2.services.zones.ZoneService;

/**
 * A web page inside the app (WebTileActivity): the page at the wrapper's listId in a WebView,
 * tracked under trackingScreenView, with a search button in the toolbar unless
 * includeSearchButton is false. Links of the app's own (appstore:// and other non-web links) go
 * to the system.
 */
@Module(includes = {DefaultActivityModule.class, DefaultApplicationModule.class}, overrides = true, injects = WebTileActivity.class)
public class WebTileActivityModule {

    // With overrides set on the module, this binding replaces the ActivityManager from the
    // included modules, so WebTileActivity is driven by the web tile manager.
    @Provides
    ActivityManager provideActivityManager(WebTileActivityManager activityManager) {
        return activityManager;
    }

    public static class WebTileActivityManager extends BaseActivityManager {

        private final IntentWrapper intentWrapper;

        /**
         * All parameters except intentWrapper go straight to BaseActivityManager; the wrapper is
         * kept to hold this launch's extras.
         */
        @Inject
        public WebTileActivityManager(Activity activity, SystemLauncherActivityManager systemLauncherActivityManager, PushPopupDialogManager pushPopupDialogManager, UserRetentionManager userRetentionManager, GoogleAnalyticTracker googleAnalyticTracker, Provider<ImageLoader> imageLoaderProvider, PridatroTracker pridatroTracker, Provider<SettingSource> settingSourceProvider, LanguageService languageService, ZoneService zoneService, IntentWrapper intentWrapper) {
            super(activity, systemLauncherActivityManager, pushPopupDialogManager, userRetentionManager, googleAnalyticTracker, imageLoaderProvider, pridatroTracker, settingSourceProvider, languageService, zoneService);
            this.intentWrapper = intentWrapper;
        }

        @Override
        public int getContentView() {
            return R.layout.activity_web_tile;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reading the intent must come before any slot is read below; otherwise the slots hold
            // only their construction values.
            intentWrapper.read(activity.getIntent());

            WebView webView = (WebView) activity.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (URLUtil.isNetworkUrl(url) && !UriParser.WEB_HOST.equals(Uri.parse(url).getHost())) {
                        return false;
                    }
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // When no activity handles the link, it is only logged; true is still
                        // returned, so the WebView does not try to load it.
                        Logger.remote().ERROR.log(e);
                    }
                    // Returning true tells the WebView that the link was handled and must not be
                    // loaded in the page.
                    return true;
                }
            });
            // Loads the URL read from the intent.
            webView.loadUrl(intentWrapper.listId.get());

            String screenView = intentWrapper.trackingScreenView.get();
            // No screen view is tracked when the launching intent carried no screen name or an
            // empty one.
            if (!TextUtils.isEmpty(screenView)) {
                pridatroTracker.track(TrackingType.SCREENVIEW, screenView);
            }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // The search item is added only while the slot gives true; otherwise only the items
            // from super appear.
            if (intentWrapper.includeSearchButton.get()) {
                MenuItem search = menu.add(Menu.NONE, R.id.web_tile_search, Menu.NONE, R.string.web_tile_search);
                SearchView searchView = new SearchView(activity);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        search(query);
                        // Returning true marks the submit as handled by search, so the SearchView
                        // takes no default action.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false on each keystroke leaves text changes to the
                        // SearchView's default behaviour.
                        return false;
                    }
                });
                MenuItemCompat.setActionView(search, searchView);
                // The item always sits in the toolbar as an icon and expands into the SearchView
                // only when tapped.
                MenuItemCompat.setShowAsAction(search, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }
            // super can add its own items, and its result decides whether the menu is shown.
            return super.onCreateOptionsMenu(menu);
        }

        /**
         * Opens the store's search result for the query through the link appstore://search.
         */
        private void search(String query) {
            // appendQueryParameter encodes the query, so "red car" becomes query=red%20car.
            Uri link = new Uri.Builder().scheme(UriParser.SCHEME).authority("search").appendQueryParameter("query", query).build();
            // setPackage restricts the link to this app's activities, so other apps offering to
            // view the scheme are not asked.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, link).setPackage(activity.getPackageName()));
        }

        /**
         * Opens a web page inside the app.
         */
        public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {
            /** The URL of the page. */
            public Slot<String> listId = new Slot<>(this, String.class, "listId", null);
            /**
             * The screen name sent as a SCREENVIEW when the page opens; with null, nothing is
             * tracked.
             */
            public Slot<String> trackingScreenView = new Slot<>(this, String.class, "trackingScreenView", null);
            /**
             * Whether the toolbar offers search; when the intent does not set it, the slot starts
             * as true.
             */
            public Slot<Boolean> includeSearchButton = new Slot<>(this, Boolean.class, "includeSearchButton", true);

            /**
             * This no-argument constructor lets Dagger inject an empty wrapper, which onCreate
             * then fills from the intent.
             */
            @Inject
            public IntentWrapper() {
            }

            /**
             * Ties this wrapper's intents to WebTileActivity.
             */
            @Override
            public Class<?> getActivityClass() {
                return WebTileActivity.class;
            }
        }
    }
}
