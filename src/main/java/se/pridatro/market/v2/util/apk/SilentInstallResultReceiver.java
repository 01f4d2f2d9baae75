package se.pridatro.market.v2.util.apk;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import se.pridatro.market.v2.Logger;

/**
 * Receives the outcome of a {@link SilentInstaller} session: logs it, removes the installed APK
 * file, and shows the system's confirmation when the system asks the user and the install was not
 * meant to be silent.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SilentInstallResultReceiver extends BroadcastReceiver {

    static final String EXTRA_SILENT = "silent";
    static final String EXTRA_FILE = "f";

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);

        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null && !intent.getBooleanExtra(EXTRA_SILENT, true)) {
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            }
            return;
        }

        if (status == PackageInstaller.STATUS_SUCCESS) {
            Logger.local().INFO.log("Silent install of " + packageName + " succeeded");
            String file = intent.getStringExtra(EXTRA_FILE);
            if (file != null) {
                new java.io.File(file).delete();
            }
        } else {
            Logger.remote().WARNING.log("Silent install of " + packageName + " failed: " + status + " " + message);
        }
    }
}
