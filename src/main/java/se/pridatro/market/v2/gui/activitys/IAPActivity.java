package se.pridatro.market.v2.gui.activitys;

/**
 * The in-app purchase screen; IAPActivityModule's manager does its work.
 */
public class IAPActivity extends BaseActivity {
}
