package se.pridatro.market.v2.gui.activitys.parentalcontrol;

import se.pridatro.market.v2.gui.activitys.BaseActivity;

/**
 * Asks who of the family plays on this device; ParentalControlPickPlayerActivityModule's manager
 * does its work.
 */
public class ParentalControlPickPlayerActivity extends BaseActivity {
}
