/*
 * Holds the activity a screen's manager works for and gives the defaults that BaseActivityManager
 * and the screen modules override: the base theme and layout, empty lifecycle hooks, back press
 * not consumed, no transparent action bar and no options item handled. Only the permission result
 * does work by default: it passes the result to the activity's own lifecycle when the activity
 * offers one. BaseActivityManager's override calls super first, so that forwarding still happens
 * there.
 */
package se.pridatro.market.v2.gui.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.activitys.Lifecycle;

/**
 * What one activity shows and does: BaseActivity hands every callback to its ActivityManager.
 * Every method has a default body, so a manager overrides only what it needs.
 */
public class ActivityManager {

    /**
     * Protected and not final, so subclasses read it directly. getContext returns the same object,
     * since an Activity is a Context.
     */
    protected Activity activity;

    @Inject
    public ActivityManager(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public int getTheme() {
        return R.style.Pridatro_V2;
    }

    public void onBeforeSetContentView() {
    }

    public int getContentView() {
        return R.layout.activity_base;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** True when the back press is consumed here. */
    public boolean onBackPressed() {
        return false;
    }

    public void onNewIntent(Intent intent) {
    }

    public boolean hasTransparentActionBar() {
        return false;
    }

    /** The toolbar is null for layouts without one. */
    public void setupToolBarLayout(Toolbar toolbar) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * True by default. Android shows an options menu only when onCreateOptionsMenu returns true,
     * so this keeps the menu even when a manager adds nothing.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Activities without the app's own lifecycle are skipped. Lifecycle listeners therefore
        // hear permission results only on activities that implement HasLifecycle.
        if (activity instanceof Lifecycle.HasLifecycle) {
            ((Lifecycle.HasLifecycle) activity).getPridatroLifecycle().fireOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
