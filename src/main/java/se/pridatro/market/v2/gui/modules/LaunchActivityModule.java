/*
 * Gives LaunchActivity an ActivityManager that builds the start page from the intent, which it
 * reads through the nested IntentWrapper. onCreate runs its steps in a fixed order: it subscribes
 * to the prefetch broadcast, then switches zone and stops if the intent names another zone.
 * Otherwise it builds the tabs, adds a list page when the screen name maps to a list, selects the
 * requested page, starts a login if asked, starts auto-login and may open the settings once. All
 * its Rx subscriptions go into one CompositeDisposable that onDestroy clears, and the static
 * listOf turns a screen name into a list request.
 */
package se.pridatro.market.v2.gui.modules;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.astuetz.PagerSlidingTabStrip;

import javax.inject.Inject;
import javax.inject.Provider;

import dagger.Module;
import dagger.Provides;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.DefaultActivityModule;
import se.pridatro.market.v2.application.DefaultApplicationModule;
import se.pridatro.market.v2.gui.MenuProvider;
import se.pridatro.market.v2.gui.activitys.LaunchActivity;
import se.pridatro.market.v2.gui.activitys.Lifecycle;
import se.pridatro.market.v2.gui.activitys.SettingsActivity;
import se.pridatro.market.v2.gui.components.tabs.ListTabPage;
import se.pridatro.market.v2.gui.dialogs.AutoLoginSuccessDialog;
import se.pridatro.market.v2.gui.dialogs.PushPopupDialogManager;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.gui.managers.BaseActivityManager;
import se.pridatro.market.v2.gui.managers.SystemLauncherActivityManager;
import se.pridatro.market.v2.gui.managers.TabManager;
import se.pridatro.market.v2.gui.managers.UserRetentionManager;
import se.pridatro.market.v2.gui.menu.MenuFactoryInterface;
import se.pridatro.market.v2.model.data.ListTileRequestData;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.services.account.PridatroTrackingIdService;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.Login;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.services.language.LanguageService;
import se.pridatro.market.v2.services.subscription.SubscriptionPagePrefetcher;
import se.pridatro.market.v2.services.zones.ZoneService;

/**
 * The start screen: the store's start page. On the first start it signs in with the one-time token
 * the app was shipped with, and in a build with several zones it may let the user pick one.
 */
@Module(includes = {DefaultActivityModule.class, DefaultApplicationModule.class}, overrides = true, injects = LaunchActivity.class)
public class LaunchActivityModule {

    @Provides
    ActivityManager provideActivityManager(LaunchActivityManager activityManager) {
        return activityManager;
    }

    /**
     * The start page: a toolbar, and one tab per page of R.array.start_page_tabs, each a grid of
     * one list of the backend. The intent's slots pick the page or list to show, switch the zone
     * and log in. The app's navigation menu follows the zone's toolbar items in the overflow.
     */
    public static class LaunchActivityManager extends BaseActivityManager {

        private final TabManager tabManager;
        private final Provider<IntentWrapper> intentWrapperProvider;
        /**
         * A Login is only requested when the intent carries loginWith.
         */
        private final Provider<Login> loginProvider;
        private final MenuFactoryInterface menuFactory;
        private final PridatroTrackingIdService trackingIdService;
        /**
         * Resolved only when a prefetch broadcast arrives.
         */
        private final Provider<SubscriptionPagePrefetcher> prefetcherProvider;
        /**
         * Holds the broadcast, login and auto-login subscriptions so onDestroy can dispose of them
         * together.
         */
        private final CompositeDisposable disposables = new CompositeDisposable();
        /**
         * Replaced by a new WebView on every prefetch broadcast; only the latest is kept.
         */
        private WebView prefetchWebView;

        @Inject
        public LaunchActivityManager(Activity activity, SystemLauncherActivityManager systemLauncherActivityManager, PushPopupDialogManager pushPopupDialogManager, UserRetentionManager userRetentionManager, GoogleAnalyticTracker googleAnalyticTracker, Provider<ImageLoader> imageLoaderProvider, PridatroTracker pridatroTracker, Provider<SettingSource> settingSourceProvider, LanguageService languageService, ZoneService zoneService, TabManager tabManager, Provider<IntentWrapper> intentWrapperProvider, Provider<Login> loginProvider, MenuFactoryInterface menuFactory, PridatroTrackingIdService trackingIdService, Provider<SubscriptionPagePrefetcher> prefetcherProvider) {
            super(activity, systemLauncherActivityManager, pushPopupDialogManager, userRetentionManager, googleAnalyticTracker, imageLoaderProvider, pridatroTracker, settingSourceProvider, languageService, zoneService);
            this.tabManager = tabManager;
            this.intentWrapperProvider = intentWrapperProvider;
            this.loginProvider = loginProvider;
            this.menuFactory = menuFactory;
            this.trackingIdService = trackingIdService;
            this.prefetcherProvider = prefetcherProvider;
        }

        @Override
        public int getContentView() {
            // onCreate looks up R.id.pager as a ViewPager and R.id.tabs as a PagerSlidingTabStrip
            // in this layout.
            return R.layout.activity_launch;
        }

        /**
         * The activity must implement Lifecycle.HasLifecycle for the cast in the broadcast
         * subscription. That subscription is made before any early return, so it exists even when
         * onCreate stops for a zone switch.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // PrefetchSubscriptionPageUpdaterJob's refresh on this screen's creation asks for the
            // subscription page to be preloaded.
            disposables.add(((Lifecycle.HasLifecycle) activity).getPridatroLifecycle()
                    .localBroadcastObservable(activity, new IntentFilter(SubscriptionPagePrefetcher.HAS_URL_INTENT_ACTION))
                    .subscribe(intent -> prefetcherProvider.get().prefetchContent(
                            SubscriptionPagePrefetcher.getStoredWebpageUrl(activity), prefetchWebView = new WebView(activity))));
            IntentWrapper intentWrapper = intentWrapperProvider.get();
            intentWrapper.read(activity.getIntent());

            String zoneId = intentWrapper.zone.get();
            // Only a zone id that resolves to something other than the current zone triggers a
            // switch; an id equal to the current zone falls through to the normal page.
            if (zoneId != null && !zoneService.getZone(zoneId).equals(zoneService.getCurrentZone())) {
                zoneService.switchZone(zoneService.getZone(zoneId));
                // Returns before the tabs, login and auto-login are set up, leaving only the
                // prefetch subscription.
                return;
            }

            String screenName = intentWrapper.screenName.get();
            // Example: "category/12" gives a request with categoryId 12, so an extra list page is
            // added below; "about" gives null and no extra page.
            ListTileRequestData request = listOf(screenName);
            tabManager.addPages(activity, R.array.start_page_tabs);
            if (request != null) {
                // Added after the R.array pages, so the extra page is the last one.
                tabManager.addPage(R.layout.page_list);
            }
            tabManager.init((ViewPager) activity.findViewById(R.id.pager), (PagerSlidingTabStrip) activity.findViewById(R.id.tabs));
            // Checks the name, not the request, so a name that listOf rejects can still pick a tab
            // whose list id matches it.
            if (screenName != null) {
                showScreen(screenName, request);
            }

            String loginWith = intentWrapper.loginWith.get();
            if (loginWith != null) {
                // The result is only logged; errors go to the warning log instead of reaching Rx's
                // default error handler.
                disposables.add(loginProvider.get().getLoginObservable(activity, loginWith)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> Logger.local().INFO.log("Logged in: " + result.isSuccess()), Logger.w::log));
            }

            // Empty once the token is spent, or when the app has none.
            disposables.add(Observable.defer(trackingIdService::getAutoLoginObservable)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(account -> new AutoLoginSuccessDialog(activity, account).show(), Logger.w::log));

            // The zone picker is in the settings.
            if (savedInstanceState == null && zoneService.hasMultipleZones() && zoneService.showZoneSelectorOnFirstStart()
                    && !zoneService.getZoneSwitcherHasBeenShown()) {
                // Set before the settings open, so a later creation that sees the flag skips this
                // branch.
                zoneService.setZoneSwitcherHasBeenShown(true);
                activity.startActivity(new Intent(activity, SettingsActivity.class));
            }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Each item gets its action provider before onInitialize, so the provider is
            // initialized with an item it is already attached to.
            for (MenuProvider menuProvider : menuFactory.createMenu(activity)) {
                MenuItem menuItem = menuProvider.createMenuItem(menu);
                MenuItemCompat.setActionProvider(menuItem, menuProvider);
                menuProvider.onInitialize(menuItem);
            }
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            disposables.clear();
        }

        /**
         * The page that shows the list, else the extra page given the list's request.
         */
        private void showScreen(String screenName, ListTileRequestData request) {
            // The child index doubles as the page index passed to setCurrentPage.
            ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // With a request, the first ListTabPage that has no list id yet is given the list
                // and selected.
                if (page instanceof ListTabPage && request != null && ((ListTabPage) page).getListId() == null) {
                    ((ListTabPage) page).showList(request);
                    tabManager.setCurrentPage(i);
                    return;
                }
                // Otherwise a ListTabPage whose list id equals the whole screen name is selected;
                // when the loop finds neither, the current page stays as it was.
                if (page instanceof ListTabPage && screenName.equals(((ListTabPage) page).getListId())) {
                    tabManager.setCurrentPage(i);
                    return;
                }
            }
        }

        /**
         * The list a screen name asks for: "toplist/ID", "category/ID", "search/QUERY", "myapps",
         * "myfriend", "myfriendsapps[/USERID]"; null for the start page's own pages.
         */
        static ListTileRequestData listOf(String screenName) {
            if (screenName == null) {
                return null;
            }
            // Limit 2 keeps later slashes in the argument: "search/a/b" gives query "a/b".
            String[] parts = screenName.split("/", 2);
            // Without a slash the argument is empty, so "toplist" gives listId "" and "search"
            // gives an empty query.
            String argument = parts.length > 1 ? parts[1] : "";
            ListTileRequestData request = new ListTileRequestData();
            switch (parts[0]) {
                case "toplist":
                    request.listId = argument;
                    return request;
                case "category":
                    try {
                        // A missing or non-numeric id, as in "category" or "category/x", throws
                        // here and yields null.
                        request.categoryId = Integer.parseInt(argument);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    return request;
                case "search":
                    request.query = argument;
                    return request;
                case "myapps":
                    request.myApps = true;
                    return request;
                case "myfriend":
                    // Any argument after "myfriend" is ignored.
                    request.myFriends = true;
                    return request;
                case "myfriendsapps":
                    // "myfriendsapps" alone gives myFriends true and no user; "myfriendsapps/42"
                    // gives myFriends false and myFriendsApp "42".
                    request.myFriends = argument.isEmpty();
                    request.myFriendsApp = argument.isEmpty() ? null : argument;
                    return request;
                default:
                    // Matching is exact and case-sensitive, so "TopList" or an empty name also
                    // gives null.
                    return null;
            }
        }
    }

    public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {
        /**
         * A zone id for ZoneService.getZone; null leaves the zone alone.
         */
        public Slot<String> zone = new Slot<>(this, String.class, "zone", null);
        /**
         * Parsed by listOf and matched against the tabs' list ids.
         */
        public Slot<String> screenName = new Slot<>(this, String.class, "screenName", null);
        /**
         * Passed to Login's observable; null skips the login.
         */
        public Slot<String> loginWith = new Slot<>(this, String.class, "loginWith", null);

        public IntentWrapper() {
        }

        @Inject
        public IntentWrapper(ZoneService zoneService) {
            super(zoneService);
        }

        @Override
        public Class<?> getActivityClass() {
            return LaunchActivity.class;
        }
    }
}
