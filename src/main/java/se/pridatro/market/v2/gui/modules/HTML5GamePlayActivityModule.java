/*
 * Gives HTML5GamePlayActivity an ActivityManager that shows one WebView. onCreate reads a url and
 * an appId from the intent, turns on JavaScript and DOM storage, and either loads the url or
 * restores a saved history. The manager keeps the WebView in a field until onDestroy and forwards
 * resume, pause, state saving and back presses to it. Each of those callbacks checks the field for
 * null, so a call that comes after destroy leaves the WebView alone.
 */
package se.pridatro.market.v2.gui.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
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
import se.pridatro.market.v2.gui.activitys.HTML5GamePlayActivity;
import se.pridatro.market.v2.gui.dialogs.PushPopupDialogManager;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.gui.managers.BaseActivityManager;
import se.pridatro.market.v2.gui.managers.SystemLauncherActivityManager;
import se.pridatro.market.v2.gui.managers.UserRetentionManager;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.services.language.LanguageService;
import se.pridatro.market.v2.services.zones.ZoneService;

/**
 * Plays an HTML5 game: a WebView on the game's URL.
 */
@Module(includes = {DefaultActivityModule.class, DefaultApplicationModule.class}, overrides = true, injects = HTML5GamePlayActivity.class)
public class HTML5GamePlayActivityModule {

    // Serves the concrete manager under the ActivityManager key that this module overrides.
    @Provides
    ActivityManager provideActivityManager(HTML5GamePlayActivityManager activityManager) {
        return activityManager;
    }

    public static class HTML5GamePlayActivityManager extends BaseActivityManager {

        private WebView webView;

        @Inject
        public HTML5GamePlayActivityManager(Activity activity, SystemLauncherActivityManager systemLauncherActivityManager, PushPopupDialogManager pushPopupDialogManager, UserRetentionManager userRetentionManager, GoogleAnalyticTracker googleAnalyticTracker, Provider<ImageLoader> imageLoaderProvider, PridatroTracker pridatroTracker, Provider<SettingSource> settingSourceProvider, LanguageService languageService, ZoneService zoneService) {
            super(activity, systemLauncherActivityManager, pushPopupDialogManager, userRetentionManager, googleAnalyticTracker, imageLoaderProvider, pridatroTracker, settingSourceProvider, languageService, zoneService);
        }

        @Override
        public int getContentView() {
            // onCreate casts the R.id.webView view of this layout to WebView, so the layout has to
            // contain one.
            return R.layout.activity_html5_game_play;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A new wrapper on each creation, not injected; its slots stay null until read fills
            // them from the intent.
            IntentWrapper intentWrapper = new IntentWrapper();
            intentWrapper.read(activity.getIntent());

            // The WebView is found and configured before the url check, so onDestroy still
            // destroys it when the activity finishes because the url is missing.
            webView = (WebView) activity.findViewById(R.id.webView);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Links of the game stay in the game's view.
            webView.setWebViewClient(new WebViewClient());

            String url = intentWrapper.url.get();
            if (url == null) {
                // appId may be null too; string concatenation prints it as "null".
                Logger.remote().WARNING.log("HTML5 game " + intentWrapper.appId.get() + " opened without a URL");
                activity.finish();
                return;
            }
            // restoreState returns null when it fails. A fresh start or a failed restore therefore
            // loads the url, while a successful restore keeps the saved history without reloading.
            if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
                webView.loadUrl(url);
            }
        }

        @Override
        public boolean onBackPressed() {
            // Returning true consumes the back press while the page has history; false leaves the
            // press to the caller.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (webView != null) {
                // Resumes what onPause paused in the WebView, after the base's resume.
                webView.onResume();
            }
        }

        @Override
        public void onPause() {
            if (webView != null) {
                // The WebView pauses before the base's onPause, the reverse of onResume's order.
                webView.onPause();
            }
            super.onPause();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (webView != null) {
                // Writes the back/forward history into the bundle that onCreate later passes to
                // restoreState.
                webView.saveState(outState);
            }
        }

        @Override
        public void onDestroy() {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            super.onDestroy();
        }
    }

    /**
     * Opens the game at url; appId names the app it belongs to.
     */
    public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {
        /**
         * Required: onCreate finishes the activity when it's null.
         */
        public Slot<String> url = new Slot<>(this, String.class, "url", null);
        public Slot<Integer> appId = new Slot<>(this, Integer.class, "appId", null);

        public IntentWrapper() {
        }

        @Override
        public Class<?> getActivityClass() {
            return HTML5GamePlayActivity.class;
        }
    }
}
