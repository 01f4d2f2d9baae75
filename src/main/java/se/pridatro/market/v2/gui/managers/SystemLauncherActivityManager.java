/*
 * Detects whether this app is the device's default home screen and, if so, stops the back button
 * from leaving the root activity.
 */
package se.pridatro.market.v2.gui.managers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.activitys.BaseActivity;

public class SystemLauncherActivityManager extends ActivityManager {

    @Inject
    public SystemLauncherActivityManager(Activity activity) {
        super(activity);
    }

    public boolean isLauncher() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Resolves the default handler of a MAIN/HOME intent. Any exception is logged remotely
            // and counts as not being the launcher.
            ResolveInfo resolveInfo = getContext().getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null && resolveInfo.activityInfo != null && activity.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                return true;
            }
        } catch (Exception e) {
            Logger.remote().ERROR.log(e);
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (activity instanceof BaseActivity) {
            if (isLauncher()) {
                ((BaseActivity) activity).setBackPressedDisable(activity.isTaskRoot());
            }
        }
    }
}
