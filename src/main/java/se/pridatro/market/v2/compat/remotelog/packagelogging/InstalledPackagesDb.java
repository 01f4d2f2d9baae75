package se.pridatro.market.v2.compat.remotelog.packagelogging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import se.pridatro.market.v2.compat.MyAppsDbAccess;

/**
 * The store's apps that are installed on the device: the apps of the My Apps database that the
 * package manager knows, with their installed version.
 */
public class InstalledPackagesDb {

    private final Context context;
    private final MyAppsDbAccess myAppsDbAccess;

    public InstalledPackagesDb(Context context, MyAppsDbAccess myAppsDbAccess) {
        this.context = context;
        this.myAppsDbAccess = myAppsDbAccess;
    }

    /**
     * Reads the installed packages now; apps of My Apps that were uninstalled are left out.
     */
    public InstalledPackages getInstalledPackages() {
        PackageManager packageManager = context.getPackageManager();
        InstalledPackages installedPackages = new InstalledPackages();
        for (MyAppsDbAccess.MyApp app : myAppsDbAccess.getApps()) {
            if (app.packageName == null) {
                continue;
            }
            try {
                installedPackages.ourPackages.add(packageManager.getPackageInfo(app.packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // not installed (any more)
            }
        }
        return installedPackages;
    }

    /**
     * A reading of the installed packages.
     */
    public static class InstalledPackages {
        /** The installed apps that came from the store. */
        public final List<PackageInfo> ourPackages = new ArrayList<>();
    }
}
