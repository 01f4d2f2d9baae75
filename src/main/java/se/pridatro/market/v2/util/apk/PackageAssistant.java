package se.pridatro.market.v2.util.apk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;

/**
 * Questions to the system's package manager, and handing APK files to the system installer.
 */
public class PackageAssistant {

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /** Authority of the FileProvider that shares downloaded APK files: package name + this. */
    public static final String FILE_PROVIDER_SUFFIX = ".apkprovider";

    private final Context context;

    @Inject
    public PackageAssistant(Context context) {
        this.context = context;
    }

    /**
     * The packages installed by the user (no system apps, not this app): the apps that can be in
     * the user's My Apps list.
     */
    public Set<String> getInstalledMyApps() {
        Set<String> packages = new HashSet<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            boolean system = applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!system && !context.getPackageName().equals(info.packageName)) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /** The package info of an APK file, or null when it cannot be read as one. */
    public PackageInfo getPackageArchiveInfo(String path, int flags) {
        return context.getPackageManager().getPackageArchiveInfo(path, flags);
    }

    /** The installed package, or null when it is not installed. */
    public PackageInfo getInstalledPackageInfo(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Opens the system installer with the APK file. From Android 7 the file goes as a content URI
     * of the app's FileProvider (a file URI would throw); before that as the given file URI.
     */
    public void install(Uri fileUri, String filePath) {
        Uri uri = fileUri;
        if (filePath != null && (uri == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
            File file = new File(filePath);
            uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file)
                    : Uri.fromFile(file);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.remote().ERROR.log("No installer for " + uri, e);
        }
    }

    /** The title the installed app shows, or null when it is not installed. */
    public String getTitleByPackageName(String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when the default HOME activity belongs to this app (it runs as the launcher).
     */
    public static boolean isLauncher(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            return resolveInfo != null && resolveInfo.activityInfo != null
                    && context.getPackageName().equals(resolveInfo.activityInfo.packageName);
        } catch (Exception e) {
            Logger.remote().ERROR.log(e);
        }
        return false;
    }
}
