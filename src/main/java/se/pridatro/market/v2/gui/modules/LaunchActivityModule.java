package se.pridatro.market.v2.gui.modules;

import android.app.Activity;

import javax.inject.Inject;
import javax.inject.Provider;

import dagger.Module;
import dagger.Provides;
import se.pridatro.market.v2.application.DefaultActivityModule;
import se.pridatro.market.v2.application.DefaultApplicationModule;
import se.pridatro.market.v2.gui.activitys.LaunchActivity;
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
 * The start screen.
 */
@Module(includes = {DefaultActivityModule.class, DefaultApplicationModule.class}, overrides = true, injects = LaunchActivity.class)
public class LaunchActivityModule {

    @Provides
    ActivityManager provideActivityManager(LaunchActivityManager activityManager) {
        return activityManager;
    }

    public static class LaunchActivityManager extends BaseActivityManager {

        @Inject
        public LaunchActivityManager(Activity activity, SystemLauncherActivityManager systemLauncherActivityManager, PushPopupDialogManager pushPopupDialogManager, UserRetentionManager userRetentionManager, GoogleAnalyticTracker googleAnalyticTracker, Provider<ImageLoader> imageLoaderProvider, PridatroTracker pridatroTracker, Provider<SettingSource> settingSourceProvider, LanguageService languageService, ZoneService zoneService) {
            super(activity, systemLauncherActivityManager, pushPopupDialogManager, userRetentionManager, googleAnalyticTracker, imageLoaderProvider, pridatroTracker, settingSourceProvider, languageService, zoneService);
        }
    }

    public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {
        public Slot<String> zone = new Slot<>(this, String.class, "zone", null);
        public Slot<String> screenName = new Slot<>(this, String.class, "screenName", null);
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
