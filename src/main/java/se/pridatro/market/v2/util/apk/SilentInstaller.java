package se.pridatro.market.v2.util.apk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

/**
 * Installs APK files without asking the user. Only a privileged system app that holds
 * INSTALL_PACKAGES may do so; any other app installs through the system installer (noisy).
 */
public class SilentInstaller {

    private final Context context;

    @Inject
    public SilentInstaller(Context context) {
        this.context = context;
    }

    /**
     * True only for a system app that was granted INSTALL_PACKAGES, on Android 5 or later.
     */
    public static boolean isSilentInstallSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        boolean system = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        return system && context.checkCallingOrSelfPermission(android.Manifest.permission.INSTALL_PACKAGES)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the APK into a package installer session and commits it; blocks while copying. The
     * outcome arrives at {@link SilentInstallResultReceiver}. With silent false, a system request
     * for the user's confirmation is shown; with silent true it is not.
     *
     * @return false when silent install is not supported here, true when the session was committed
     */
    public boolean install(String path, boolean silent) throws IOException {
        if (!isSilentInstallSupported(context) || path == null) {
            return false;
        }
        File file = new File(path);
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = packageInstaller.createSession(params);
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        try {
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = session.openWrite("package", 0, file.length())) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                session.fsync(out);
            }
            Intent result = new Intent(context, SilentInstallResultReceiver.class);
            result.putExtra(SilentInstallResultReceiver.EXTRA_SILENT, silent);
            result.putExtra(SilentInstallResultReceiver.EXTRA_FILE, path);
            PendingIntent resultIntent = PendingIntent.getBroadcast(context, sessionId, result,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            session.commit(resultIntent.getIntentSender());
            return true;
        } catch (IOException | RuntimeException e) {
            session.abandon();
            throw e;
        } finally {
            session.close();
        }
    }
}
