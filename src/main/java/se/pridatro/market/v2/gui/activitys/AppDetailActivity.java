package se.pridatro.market.v2.gui.activitys;

/**
 * The page of one app; AppDetailActivityModule's manager does its work.
 */
public class AppDetailActivity extends BaseActivity {
}
