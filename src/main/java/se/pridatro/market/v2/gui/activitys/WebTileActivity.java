package se.pridatro.market.v2.gui.activitys;

/**
 * A web page inside the app; WebTileActivityModule's manager does its work.
 */
public class WebTileActivity extends BaseActivity {
}
