package se.pridatro.market.v2.services.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.util.NoticationUtil;
import se.pridatro.market.v2.util.FileAllocator;

/**
 * Downloads APK files. Started by {@link DownloadObservable} with the extras:
 * <ul>
 * <li>"a" int: 1 starts a download, 0 cancels the download of package "p"</li>
 * <li>"p" package name, "appId", "categoryName", "t" title</li>
 * <li>"u" the URL of the APK</li>
 * <li>"ssn" boolean, handed on unchanged to the install step</li>
 * <li>"i" PendingIntent opened from the notification (may be null)</li>
 * <li>"ic" PendingIntent that prepares the install, sent with the extras "p", "uri_path" (Uri of
 * the file), "f" (its path) and "ssn"</li>
 * </ul>
 * The file lands in {@link FileAllocator}'s cache folder. Every step is broadcast with the action
 * {@link DownloadObservable#INTENT_FILTER} and the extras "e" (event type), "p", "d" (bytes
 * downloaded), "tot" (total bytes) and "f" (file path); each download ends with
 * DOWNLOAD_FLOW_COMPLETED. While downloads run the service stays in the foreground.
 */
public class DownloadService extends Service {

    private static final int NOTIFICATION_ID = 35;
    private static final String CHANNEL_ID = "default";
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int READ_TIMEOUT_MILLIS = 30000;
    /** Progress is broadcast at most this often, and whenever the percentage changes. */
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    /** The running downloads by package name, with their cancel flags; touched on the main thread only. */
    private final Map<String, AtomicBoolean> downloads = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FileAllocator fileAllocator = new FileAllocator();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called with startForegroundService the service must go to the foreground at once,
        // whatever the command is.
        startForeground(NOTIFICATION_ID, buildNotification(null, null));

        if (intent == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }

        String packageName = intent.getStringExtra("p");
        if (intent.getIntExtra("a", 1) == 0) {
            AtomicBoolean cancelled = downloads.get(packageName);
            if (cancelled != null) {
                cancelled.set(true);
            }
            stopIfIdle();
            return START_NOT_STICKY;
        }

        String url = intent.getStringExtra("u");
        String title = intent.getStringExtra("t");
        boolean silent = intent.getBooleanExtra("ssn", true);
        PendingIntent contentIntent = intent.getParcelableExtra("i");
        PendingIntent prepareInstallIntent = intent.getParcelableExtra("ic");

        if (packageName == null || downloads.containsKey(packageName)) {
            // Nothing to download, or this package is on its way already.
            stopIfIdle();
            return START_NOT_STICKY;
        }

        AtomicBoolean cancelled = new AtomicBoolean(false);
        downloads.put(packageName, cancelled);
        startForeground(NOTIFICATION_ID, buildNotification(title, contentIntent));

        Schedulers.io().scheduleDirect(() ->
                download(packageName, url, silent, prepareInstallIntent, cancelled));
        return START_NOT_STICKY;
    }

    /**
     * Runs on a worker thread: fetches the URL into the package's file and reports each step.
     */
    private void download(String packageName, String url, boolean silent, PendingIntent prepareInstallIntent,
                          AtomicBoolean cancelled) {
        File file = fileAllocator.getApkFile(this, packageName);
        File partFile = new File(file.getPath() + ".part");
        long downloaded = 0;
        long total = 0;
        try {
            broadcast(DownloadEvent.EventType.DOWNLOAD_STARTED, packageName, 0, 0, null);
            if (url == null) {
                throw new IOException("No download URL for " + packageName);
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            try {
                int responseCode = connection.getResponseCode();
                if (responseCode < 200 || responseCode >= 300) {
                    throw new IOException("Download of " + packageName + " answered HTTP " + responseCode);
                }
                total = contentLength(connection);

                long lastBroadcast = 0;
                int lastPercent = -1;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(partFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled.get()) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        downloaded += read;

                        int percent = total > 0 ? (int) (downloaded * 100 / total) : -1;
                        long now = System.currentTimeMillis();
                        if (percent != lastPercent || now - lastBroadcast >= PROGRESS_INTERVAL_MILLIS) {
                            lastPercent = percent;
                            lastBroadcast = now;
                            broadcast(DownloadEvent.EventType.DOWNLOAD_PROGRESS, packageName, downloaded, total, null);
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }

            if (cancelled.get()) {
                partFile.delete();
                broadcast(DownloadEvent.EventType.DOWNLOAD_CANCELED, packageName, downloaded, total, null);
                return;
            }
            if (total > 0 && downloaded != total) {
                throw new IOException("Download of " + packageName + " ended after " + downloaded + " of " + total + " bytes");
            }

            file.delete();
            if (!partFile.renameTo(file)) {
                throw new IOException("Could not move the download to " + file);
            }
            file.setReadable(true, false);

            broadcast(DownloadEvent.EventType.DOWNLOAD_COMPLETED, packageName, downloaded, total, file.getAbsolutePath());

            if (prepareInstallIntent != null) {
                Intent fillIn = new Intent();
                fillIn.putExtra("p", packageName);
                fillIn.putExtra("uri_path", Uri.fromFile(file));
                fillIn.putExtra("f", file.getAbsolutePath());
                fillIn.putExtra("ssn", silent);
                prepareInstallIntent.send(this, 0, fillIn);
            }
        } catch (Exception e) {
            Logger.remote().ERROR.log("Download of " + packageName + " failed", e);
            partFile.delete();
            broadcast(DownloadEvent.EventType.ERROR, packageName, downloaded, total, null);
        } finally {
            broadcast(DownloadEvent.EventType.DOWNLOAD_FLOW_COMPLETED, packageName, downloaded, total,
                    file.exists() ? file.getAbsolutePath() : null);
            mainHandler.post(() -> {
                downloads.remove(packageName);
                stopIfIdle();
            });
        }
    }

    private static long contentLength(HttpURLConnection connection) {
        String length = connection.getHeaderField("Content-Length");
        try {
            return length != null ? Long.parseLong(length.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void broadcast(DownloadEvent.EventType type, String packageName, long downloaded, long total, String filePath) {
        Intent intent = new Intent(DownloadObservable.INTENT_FILTER);
        intent.setPackage(getPackageName());
        intent.putExtra("e", type.name());
        intent.putExtra("p", packageName);
        intent.putExtra("d", downloaded);
        intent.putExtra("tot", total);
        intent.putExtra("f", filePath);
        sendBroadcast(intent);
    }

    private void stopIfIdle() {
        if (downloads.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
    }

    private Notification buildNotification(String title, PendingIntent contentIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NoticationUtil.setupDefaultChannel(this, CHANNEL_ID);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title != null ? title : getApplicationInfo().loadLabel(getPackageManager()))
                .setProgress(0, 0, true)
                .setOngoing(true);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder.build();
    }
}
