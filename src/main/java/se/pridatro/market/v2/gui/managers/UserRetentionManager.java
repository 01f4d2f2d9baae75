package se.pridatro.market.v2.gui.managers;

import android.app.Activity;

import javax.inject.Inject;

/**
 * The user retention part of a screen's manager; BaseActivityManager hands it the activity's
 * callbacks like its other parts.
 */
public class UserRetentionManager extends ActivityManager {

    @Inject
    public UserRetentionManager(Activity activity) {
        super(activity);
    }
}
