/*
 * Base activity that hands each lifecycle step to an injected ActivityManager and announces
 * create, resume, pause and destroy through the injected Lifecycle. onCreate injects fields before
 * anything else, because the theme, the content view, the toolbar setup and the menus all come
 * from the ActivityManager. The options menu is built from class names listed for the current
 * zone, each created through a new ObjectGraph. A local broadcast receiver registered in onCreate
 * and removed in onDestroy rebuilds the menu whenever the account changes.
 */
package se.pridatro.market.v2.gui.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.gui.MenuProvider;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.gui.util.extensions.ResourceUtilKt;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.services.account.AccountService;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerNames;
import se.pridatro.market.v2.services.language.LanguageService;
import se.pridatro.market.v2.services.update.UpdateInitiator;
import se.pridatro.market.v2.services.zones.ZoneService;
import se.pridatro.market.v2.util.ImageRecycle;

abstract public class BaseActivity extends AppCompatActivity implements Lifecycle.HasLifecycle {

    private static final String TAG = BaseActivity.class.getSimpleName();

    @Inject
    protected Lifecycle lifecycle;
    @Inject
    protected ActivityManager activityManager;

    @Inject
    AccountService accountService;
    @Inject
    LanguageService languageService;
    @Inject
    protected Provider<ImageLoader> imageLoaderProvider;
    @Inject
    protected PridatroTracker pridatroTracker;
    @Inject
    protected UpdateInitiator.Util updateInitiatorUtil;
    @Inject
    protected ZoneService zonesService;

    private boolean finishDisable = false;
    private boolean backPressedDisable = false;

    // The menu entries depend on the account, so they are built anew when it changes.
    private final BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidateOptionsMenu();
        }
    };

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        // Start time for the load-time metric; for example, starting at 1000 ms and finishing at
        // 1042 ms reports 42.
        long start = System.currentTimeMillis();

		super.onCreate(savedInstanceState);
		// Must come before the next line, since getActivityManager() returns an injected field
		// that is null until injection.
		performInjection();
        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(getActivityManager().getTheme());
		try {
			getActivityManager().onBeforeSetContentView();
			setContentView(getActivityManager().getContentView());
			setupToolBarLayout();
		} catch (final ClassCastException e) {
            Logger.c.log(e);
		}
		getActivityManager().onCreate(savedInstanceState);
		// The CREATE event goes out only after the content view and the ActivityManager are set
		// up, so subscribers find a complete activity.
		lifecycle.fireEvent(Lifecycle.Event.CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(accountChangedReceiver, new IntentFilter(AccountService.ACCOUNT_CHANGED_ACTION));
        updateInitiatorUtil.executeIfPrivApp(this);

        setupTaskDescription();

        pridatroTracker.trackTime(PridatroTrackerNames.COMPONENTLOADINGTIME, PridatroTrackerNames.ACTIVITY_ON_CREATE, System.currentTimeMillis() - start, getClass().getSimpleName());
	}

    protected void setupTaskDescription() {
        // The TaskDescription constructor used here exists only from LOLLIPOP on, so older devices
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int primaryColor = ResourceUtilKt.getColorAttribute(this, R.attr.colorPrimary);
            setTaskDescription(new android.app.ActivityManager.TaskDescription(getString(R.string.App_Name), null, primaryColor));
        }
    }

    @Override
	protected void onResume() {
        long start = System.currentTimeMillis();
		super.onResume();
		getActivityManager().onResume();
		lifecycle.fireEvent(Lifecycle.Event.RESUME);
        pridatroTracker.trackTime(PridatroTrackerNames.COMPONENTLOADINGTIME, PridatroTrackerNames.ACTIVITY_ON_RESUME, System.currentTimeMillis() - start, getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		getActivityManager().onPause();
		lifecycle.fireEvent(Lifecycle.Event.PAUSE);
	}

	@Override
	protected void onDestroy() {
		Logger.local().INFO.log("Destroy Activity: " + getClass().getCanonicalName());
		// DESTROY is fired while the activity is still intact and before the account receiver is
		// removed.
		lifecycle.fireEvent(Lifecycle.Event.DESTROY);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(accountChangedReceiver);
		super.onDestroy();
		// Runs after super.onDestroy on the root content view.
		ImageRecycle.unbindDrawables(findViewById(android.R.id.content));
		getActivityManager().onDestroy();
	}

	@Override
	public void finish() {
		if (!finishDisable)
			super.finish();
	}

	@Override
	public void onBackPressed() {
		// An ActivityManager that returns true has consumed the back press, so the default
		// behaviour, which usually finishes the activity, is skipped.
		if (backPressedDisable || activityManager.onBackPressed())
			return;
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Unlike the other callbacks, these tolerate a null ActivityManager instead of throwing.
		if (activityManager != null)
			activityManager.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (activityManager != null)
			activityManager.onStop();
	}

	@Override
	public void setTitle(final CharSequence title) {
		super.setTitle(title);
		// Titles are mirrored onto a toolbar only when the layout has one with this id.
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}

	@Override
	public void setTitle(final int title) {
		super.setTitle(title);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}

	public void setBackPressedDisable(final boolean disable) {
		backPressedDisable = disable;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		getActivityManager().onNewIntent(intent);
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	protected void performInjection() {
        // The cast requires the application class to be an InjectionApplication; otherwise this
        // throws ClassCastException.
        InjectionApplication application = (InjectionApplication) getApplication();
        application.inject(this, application.getModules(this, this));
	}

    /**
     * Not every activity layout contains a Toolbar, so it is only set up
     * when one is found.
     */
    private void setupToolBarLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TypedValue color;
        if (toolbar != null) {
            toolbar.setTitle(R.string.App_Name);
            setSupportActionBar(toolbar);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                // Transparent action bars keep their own background; the others get colorPrimary
                // resolved from the current theme.
                if (!getActivityManager().hasTransparentActionBar()) {
                    color = getValueFromTheme(R.attr.colorPrimary);
                    supportActionBar.setBackgroundDrawable(new ColorDrawable(color.data));
                }
            }
        }
        // Called even when no toolbar was found, so the ActivityManager receives null in that
        // case.
        getActivityManager().setupToolBarLayout(toolbar);
    }

    protected TypedValue getValueFromTheme(int attrId) {
        TypedValue colorValue = new TypedValue();
        // true resolves references, so an attribute pointing to another resource yields its final
        // value in data.
        getTheme().resolveAttribute(attrId, colorValue, true);
        return colorValue;
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
        // Ensure Activity handles item selection before MenuProvider
        if (getActivityManager().onOptionsItemSelected(item)) {
            return true;
        }
        // A MenuProvider item counts as handled if either the provider's onClick or the default
        // handling returns true.
        if (actionProvider instanceof MenuProvider) {
			return ((MenuProvider) actionProvider).onClick(item)|| super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The current zone supplies a string-array resource id; each entry is a class name turned
		// into a toolbar menu item.
		String[] zoneConfigToolbarMenuClasses = getResources().getStringArray(
				zonesService.getCurrentZone().getMenuToolBar());

		for (String zoneMenuClassName : zoneConfigToolbarMenuClasses) {
			MenuProvider menuProvider = getObjectInstanceFromReflection(zoneMenuClassName);
			// Names that cannot be loaded or are not MenuProviders come back as null and produce
			// no item.
			if (menuProvider != null) {
				MenuItem menuItem = menuProvider.createMenuItem(menu);
				MenuItemCompat.setActionProvider(menuItem, menuProvider);
				menuProvider.onInitialize(menuItem);
			}
		}

		// The ActivityManager's answer decides whether the menu is shown.
		return getActivityManager().onCreateOptionsMenu(menu);
	}

	private MenuProvider getObjectInstanceFromReflection(final String zoneMenuClassName) {
		try {
			if (MenuProvider.class.isAssignableFrom(Class.forName(zoneMenuClassName))) {
                // Each call builds a new ObjectGraph from the application's modules and gets the
                // class from it, so every menu provider is a separate instance with its own
                // dependencies.
                return (MenuProvider) ObjectGraph
                        .create(InjectionApplication.getApplication(this).getModules(this, this).toArray())
                        .get(Class.forName(zoneMenuClassName));
			}
		} catch (final ClassNotFoundException e) {
            Logger.remote().CRITICAL.log(TAG, "Navigation drawer ClassNotFoundException ", e);
		}
		return null;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		lifecycle.fireOnWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivityManager().onActivityResult(requestCode, resultCode, data);
		lifecycle.fireOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets the ActivityManager raise the lifecycle's permission-result event that
		// components such as SMSHandler subscribe to.
		getActivityManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		getActivityManager().onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// listen on orientation change
		getActivityManager().onConfigurationChanged(newConfig);
	}

	@Override
	public Lifecycle getPridatroLifecycle() {
		return lifecycle;
	}

	@Override
	protected void attachBaseContext(final Context newBase) {
		// attachBaseContext runs before onCreate and injection, so the injected languageService is
		// not yet available and a LanguageService is built directly from the incoming context.
		LanguageService langService = new LanguageService(new SettingSource(newBase));
		final Context newContext = langService.updateLanguage(newBase);
		super.attachBaseContext(newContext);
	}

}
