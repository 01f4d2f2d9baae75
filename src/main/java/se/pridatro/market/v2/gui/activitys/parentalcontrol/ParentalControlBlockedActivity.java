package se.pridatro.market.v2.gui.activitys.parentalcontrol;

import se.pridatro.market.v2.gui.activitys.BaseActivity;

/**
 * The notice that a child may not play now; ParentalControlBlockedActivityModule's manager does its
 * work.
 */
public class ParentalControlBlockedActivity extends BaseActivity {
}
