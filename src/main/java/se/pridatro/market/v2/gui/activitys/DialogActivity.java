package se.pridatro.market.v2.gui.activitys;

/**
 * A screen that only hosts a dialog fragment.
 */
public class DialogActivity extends BaseActivity {
}
