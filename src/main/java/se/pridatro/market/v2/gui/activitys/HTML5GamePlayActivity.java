package se.pridatro.market.v2.gui.activitys;

/**
 * Plays an HTML5 game; HTML5GamePlayActivityModule's manager does its work.
 */
public class HTML5GamePlayActivity extends BaseActivity {
}
