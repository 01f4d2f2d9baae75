/*
 * Builds on ActivityManager for screens that share the same parts: a system launcher manager, a
 * push popup dialog manager and a user retention manager, plus providers and services for
 * subclasses. Its theme comes from the zone service's current zone. On create it calls its own
 * super first, then hands the saved state to the three parts in that order, and last tells the
 * tracker the manager was created. Permission results go to the activity's lifecycle through the
 * super call and then to the tracker.
 */
package se.pridatro.market.v2.gui.managers;

import android.app.Activity;
import android.os.Bundle;

import javax.inject.Provider;

import se.pridatro.market.v2.gui.dialogs.PushPopupDialogManager;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.services.language.LanguageService;
import se.pridatro.market.v2.services.zones.ZoneService;

/**
 * The manager most screens build on: it shows the current zone's theme, hands its callbacks on to
 * the launcher, push popup and user retention parts, and reports to the tracker.
 */
public class BaseActivityManager extends ActivityManager {

    /**
     * Of the activity's callbacks, this class passes only onCreate on to these three parts.
     * Subclasses that need the others passed on must do it themselves.
     */
    protected final SystemLauncherActivityManager systemLauncherActivityManager;
    protected final PushPopupDialogManager pushPopupDialogManager;
    protected final UserRetentionManager userRetentionManager;
    /**
     * Providers, so an ImageLoader or SettingSource is fetched only when a subclass calls get.
     * AppDetailActivityManager does this for the image loader each time it loads an image.
     */
    protected final Provider<ImageLoader> imageLoaderProvider;
    protected PridatroTracker pridatroTracker;
    protected final Provider<SettingSource> settingSourceProvider;
    protected final LanguageService languageService;
    protected final ZoneService zoneService;

    public BaseActivityManager(Activity activity, SystemLauncherActivityManager systemLauncherActivityManager, PushPopupDialogManager pushPopupDialogManager, UserRetentionManager userRetentionManager, GoogleAnalyticTracker googleAnalyticTracker, Provider<ImageLoader> imageLoaderProvider, PridatroTracker pridatroTracker, Provider<SettingSource> settingSourceProvider, LanguageService languageService, ZoneService zoneService) {
        super(activity);
        this.systemLauncherActivityManager = systemLauncherActivityManager;
        this.pushPopupDialogManager = pushPopupDialogManager;
        this.userRetentionManager = userRetentionManager;
        this.imageLoaderProvider = imageLoaderProvider;
        this.pridatroTracker = pridatroTracker;
        this.settingSourceProvider = settingSourceProvider;
        this.languageService = languageService;
        this.zoneService = zoneService;
    }

    @Override
    public int getTheme() {
        // Asked on each call rather than stored, so a screen created after the current zone
        // changes takes the new zone's theme.
        return zoneService.getCurrentZone().getTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        systemLauncherActivityManager.onCreate(savedInstanceState);
        pushPopupDialogManager.onCreate(savedInstanceState);
        userRetentionManager.onCreate(savedInstanceState);
        // The tracker gets this manager, not the activity. It is told only after all three parts
        // have seen the saved state.
        pridatroTracker.onActivityCreated(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Super runs first, so the activity's lifecycle listeners hear the result before the
        // tracker does.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pridatroTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
