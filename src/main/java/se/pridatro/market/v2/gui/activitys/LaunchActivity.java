package se.pridatro.market.v2.gui.activitys;

/**
 * The store's start screen; LaunchActivityModule's manager does its work.
 */
public class LaunchActivity extends BaseActivity {
}
