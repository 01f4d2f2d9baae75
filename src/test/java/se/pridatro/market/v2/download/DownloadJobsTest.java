/*
 * Follows a download from AppDetailActivity's download button through DownloadService to the
 * install request. It also covers failure, lack of space, cancel, HTML5 games, the cleanup job and
 * the ProgressEvent and ButtonState helpers. Before each test, listen resets the backend
 * recordings, deletes the app's apk and records the "e" extra of every DownloadObservable
 * broadcast into events, so tests can check the order of download events. Pressing the button only
 * starts an intent; tests take it with nextStarted and run DownloadService themselves through
 * Robolectric's ServiceController, which lets them change the download URL first. open builds the
 * detail page for a catalogue app id and waits until its download button shows.
 */
package se.pridatro.market.v2.download;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.*;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evernote.android.job.*;
import android.os.Bundle;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.activitys.*;
import se.pridatro.market.v2.gui.components.downloadapp.*;
import se.pridatro.market.v2.gui.modules.AppDetailActivityModule.AppDetailActivityManager.IntentWrapper;
import se.pridatro.market.v2.model.data.tiles.AppTileIdData;
import se.pridatro.market.v2.services.download.*;
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.DownloadCleanupJob;
import se.pridatro.market.v2.util.FileAllocator;
import se.pridatro.market.v2.util.apk.PackageAssistant;
import se.pridatro.snakebyte.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: from an app's detail page through DownloadService to the install request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class DownloadJobsTest {

    private static final String SNAKE = "org.standin.games.snake"; // catalogue app 101
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A synchronized list, so adds from the receiver and reads by the test need no extra locking.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private File apk;

    @Before
    public void listen() {
        StandInApplication.backend().reset();
        // The apk path comes from the package name; deleting it first means later checks only see
        // this test's download.
        apk = new FileAllocator().getApkFile(app, SNAKE);
        apk.delete();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                events.add(i.getStringExtra("e"));
            }
        }, new IntentFilter(DownloadObservable.INTENT_FILTER));
    }

    @Test
    public void downloadAsksForUnknownSourcesThenOpensTheInstallerOnTheApk() throws Exception {
        // Installs from unknown sources are disallowed, so the install step has to ask for that
        // setting first.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<AppDetailActivity> page = open(101);
        Intent start = pressDownload(page);
        // Runs the service's start command on the captured intent with start id 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The dialog appears once the finished download reaches the install step and finds
        // installs disallowed.
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));

        // Only the first two and last two events are fixed; how many progress events come between
        // depends on how the body is read.
        assertEquals(Arrays.asList("DOWNLOAD_STARTED", "DOWNLOAD_PROGRESS"), events.subList(0, 2));
        assertEquals(Arrays.asList("DOWNLOAD_COMPLETED", "DOWNLOAD_FLOW_COMPLETED"), events.subList(events.size() - 2, events.size()));
        // The file on disk must match byte for byte what the download URL serves.
        try (InputStream served = new URL(start.getStringExtra("u")).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        assertEquals(100, ((ProgressBar) page.get().findViewById(R.id.progress_bar)).getProgress());

        // Installs off: the dialog leads to the settings; no install before that.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted(false, i -> true).getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // After installs are allowed, pausing and resuming the page lets it retry, and the next
        // ACTION_VIEW is the installer.
        page.pause().resume();
        Intent install = nextStarted(false, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The installer intent points at the apk through the app's FileProvider authority and
        // carries the apk MIME type.
        assertEquals(PackageAssistant.APK_MIME_TYPE, install.getType());
        assertEquals(app.getPackageName() + PackageAssistant.FILE_PROVIDER_SUFFIX, install.getData().getAuthority());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
    }

    @Test
    public void secondInstallAskingForUnknownSourcesRetriesItsOwnApp() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // Two install requests for different packages while installs are disallowed;
        // Host.settle(100) lets each be handled before the next.
        for (String p : new String[]{"p.first", "p.second"}) {
            app.sendBroadcast(new Intent(app, ApkInstallerBroadcastReceiver.class).putExtra("p", p).putExtra("f", "/apks/" + p));
            Host.settle(100);
        }
        Intent retry = new Intent(app, ApkInstallerBroadcastReceiver.class).setAction(ApkInstallerBroadcastReceiver.class.getSimpleName());
        // FLAG_NO_CREATE returns the existing pending retry without making one, and PendingIntent
        // matching ignores extras, so its saved p extra shows which request the retry belongs to.
        PendingIntent asked = PendingIntent.getBroadcast(app, 0, retry, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertEquals("p.second", shadowOf(asked).getSavedIntent().getStringExtra("p"));
    }

    @Test
    public void failedDownloadReportsErrorAndTheButtonReturnsToIdle() {
        ActivityController<AppDetailActivity> page = open(101);
        Intent start = pressDownload(page);
        // The progress view shows as soon as the button is pressed, before the service has run.
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.download_progress).getVisibility());
        // The URL is swapped after the intent was captured but before the service reads it.
        start.putExtra("u", "http://" + host() + "/api/download/106"); // 404
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        assertTrue(Host.until(() -> events.contains("DOWNLOAD_FLOW_COMPLETED") && idle(page)));
        // The whole list is exact: no progress or completion event follows the error.
        assertEquals(Arrays.asList("DOWNLOAD_STARTED", "ERROR", "DOWNLOAD_FLOW_COMPLETED"), events);
        assertFalse(apk.exists());
    }

    @Test
    public void notEnoughSpaceShowsTheDialogAndStartsNoDownload() {
        ActivityController<AppDetailActivity> page = open(108); // listed larger than any device
        page.get().findViewById(R.id.download_button).performClick();
        // Running out of space ends with the dialog and the button back to idle.
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null && idle(page)));
        assertEquals(app.getString(R.string.This_device_doesnt_have_enough_space_to___),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No service start was queued at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cancelOnTheButtonStopsTheDownload() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            // The server declares 40000 bytes but sends only 20000 until rest is counted down, so
            // the transfer stalls after progress has been reported.
            ex.sendResponseHeaders(200, 40000);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[20000]);
            out.flush();
            try {
                // The wait is capped at 10 seconds, so the handler ends even if the test stops
                // early.
                rest.await(10, TimeUnit.SECONDS);
                out.write(new byte[20000]);
                out.close();
            } catch (Exception ignored) {
            }
        });
        slow.start();
        try {
            ActivityController<AppDetailActivity> page = open(101);
            Intent start = pressDownload(page);
            start.putExtra("u", "http://127.0.0.1:" + slow.getAddress().getPort() + "/snake.apk");
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
            assertTrue(Host.until(() -> events.contains("DOWNLOAD_PROGRESS")));

            View cancel = page.get().findViewById(R.id.progress_bar_cancel);
            cancel.requestFocus();
            List<View> focusFrom = new ArrayList<>();
            // Focus starts on cancel, and the listener records where each focus move comes from,
            // proving focus goes straight from cancel to the download button.
            cancel.getViewTreeObserver().addOnGlobalFocusChangeListener((from, to) -> focusFrom.add(from));
            cancel.performClick();
            // The cancel click starts DownloadService again; that intent is delivered to the same
            // running service as start id 2.
            service.withIntent(nextStarted(true, i -> true)).startCommand(0, 2);
            // The server may finish only after this, so the cancel is handled while the transfer
            // is still open.
            rest.countDown();
            assertTrue(Host.until(() -> events.contains("DOWNLOAD_FLOW_COMPLETED") && idle(page)));
            assertTrue("focus back on the button", page.get().findViewById(R.id.download_button).isFocused());
            assertEquals("straight from cancel, never lost", Collections.singletonList(cancel), focusFrom);
            assertEquals(Arrays.asList("DOWNLOAD_CANCELED", "DOWNLOAD_FLOW_COMPLETED"), events.subList(events.size() - 2, events.size()));
            // Cancelling removes the partial apk, leaving its directory empty.
            assertEquals(0, apk.getParentFile().listFiles().length);
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void html5AppOpensItsGamePage() {
        // App 106 is an HTML5 game: the button opens HTML5GamePlayActivity instead of downloading.
        open(106).get().findViewById(R.id.download_button).performClick();
        Intent game = nextStarted(false, i -> i.getComponent() != null
                && HTML5GamePlayActivity.class.getName().equals(i.getComponent().getClassName()));
        WebView view = Robolectric.buildActivity(HTML5GamePlayActivity.class, game).setup().get().findViewById(R.id.webView);
        assertEquals("http://" + host() + "/html5/106/", shadowOf(view).getLastLoadedUrl());
        // No request reached the download endpoint.
        assertTrue(StandInApplication.backend().getRecorded("download").isEmpty());
    }

    @Test
    public void cleanupJobRemovesOnlyApksOlderThanAnHour() throws Exception {
        File dir = new File(new FileAllocator().getCacheFileLocation(app).get(0));
        dir.mkdirs();
        // Two hours back, well past the one-hour limit.
        long old = System.currentTimeMillis() - 2 * DownloadObservable.ONE_HOUR;
        File oldApk = file(dir, "old.apk", old, true), newApk = file(dir, "new.apk", System.currentTimeMillis(), true);
        File oldOther = file(dir, "notes.txt", old, false);

        DownloadCleanupJob job = new DownloadCleanupJob();
        // setContext and onRunJob are not public, so reflection runs the job directly without a
        // JobManager.
        Method setContext = Job.class.getDeclaredMethod("setContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(job, app);
        Constructor<Job.Params> params = Job.Params.class.getDeclaredConstructor(JobRequest.class, Bundle.class);
        params.setAccessible(true);
        Method run = DownloadCleanupJob.class.getDeclaredMethod("onRunJob", Job.Params.class);
        run.setAccessible(true);
        // Params gets a null request and null extras, and the job must still return SUCCESS.
        assertEquals(Job.Result.SUCCESS, run.invoke(job, params.newInstance(null, null)));

        // Deletion may finish after onRunJob returns, so the test waits for the old apk to go,
        // then settles before checking that the others remain.
        assertTrue(Host.until(() -> !oldApk.exists()));
        Host.settle(200);
        assertTrue(newApk.exists());
        assertTrue(oldOther.exists());
    }

    @Test
    public void progressEventGivesTheButtonItsStateAndPercent() {
        // The first two event types must map to DOWNLOADING, the third to INSTALLING and every
        // later one to IDLE, so this depends on the enum's declaration order.
        for (DownloadEvent.EventType type : DownloadEvent.EventType.values()) {
            assertEquals(type.toString(), type.ordinal() < 2 ? DownloadStatus.DOWNLOADING : type.ordinal() == 2
                    ? DownloadStatus.INSTALLING : DownloadStatus.IDLE, new ProgressEvent(new DownloadEvent(type, SNAKE, 1, 2, null)).getStatus());
        }
        // A total of 0 means the size is unknown, and the percent is null rather than a division
        // by zero.
        assertNull("size unknown", progress(5, 0));
        assertEquals(Integer.valueOf(42), progress(42, 100));
        // 120 of 100 is clamped to 100.
        assertEquals("never beyond 100", Integer.valueOf(100), progress(120, 100));
    }

    @Test
    public void buttonStateShowsTheMenuOnlyWithAnActionAndSurvivesFailingOnes() {
        DownloadFlow flow = d -> null;
        ButtonState plain = new ButtonState(app, R.string.Download, flow);
        assertEquals(app.getString(R.string.Download), plain.getText(null));
        assertEquals(View.GONE, plain.getMenuVisibility());
        // With no menu action the menu stays hidden, and onMenu must not throw.
        plain.onMenu();
        // A menu action makes the menu visible; the action throws to show that onMenu absorbs the
        // failure.
        ButtonState failing = new ButtonState(app, R.string.Download, flow, () -> { throw new IllegalStateException(); });
        assertEquals(View.VISIBLE, failing.getMenuVisibility());
        failing.onMenu();
        // A text function that throws makes getText return null instead of passing on the
        // exception.
        assertNull(failing.setText(d -> { throw new IllegalStateException(); }).getText(null));
    }

    /**
     * The percent of downloaded over total, so 42 of 100 gives 42.
     */
    private static Integer progress(long downloaded, long total) {
        return new ProgressEvent(new DownloadEvent(DownloadEvent.EventType.DOWNLOAD_PROGRESS, SNAKE, downloaded, total, null)).getProgress();
    }

    /**
     * Writes one byte and backdates the file; for apk files it registers a PackageInfo named "p."
     * plus the file name, so the package manager can read the file as an archive.
     */
    private File file(File dir, String name, long modified, boolean apk) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[]{1});
        f.setLastModified(modified);
        if (apk) {
            PackageInfo info = new PackageInfo();
            info.packageName = "p." + name;
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(f.getAbsolutePath(), info);
        }
        return f;
    }

    private ActivityController<AppDetailActivity> open(int appId) {
        IntentWrapper wrapper = new IntentWrapper();
        wrapper.app.set(new AppTileIdData(appId));
        ActivityController<AppDetailActivity> page = Robolectric.buildActivity(AppDetailActivity.class, wrapper.write(app)).setup();
        // The detail page loads its data after setup, so the test waits until the download button
        // container becomes visible.
        assertTrue(Host.until(() -> page.get().findViewById(R.id.app_detail_download_button).getVisibility() == View.VISIBLE));
        return page;
    }

    private Intent pressDownload(ActivityController<AppDetailActivity> page) {
        page.get().findViewById(R.id.download_button).performClick();
        // Of the started services, the one whose "a" extra is 1 is the download start request.
        return nextStarted(true, i -> i.getIntExtra("a", 0) == 1);
    }

    private static String host() {
        return StandInApplication.backend().getHostAndPort();
    }

    private static boolean idle(ActivityController<AppDetailActivity> page) {
        // Idle means the download button shows and the progress view does not.
        return page.get().findViewById(R.id.download_button).getVisibility() == View.VISIBLE
                && page.get().findViewById(R.id.download_progress).getVisibility() != View.VISIBLE;
    }

    private Intent nextStarted(boolean service, Predicate<Intent> test) {
        Intent[] found = new Intent[1];
        assertTrue(Host.until(() -> {
            // Drains the activity or service queue until a match is found; each intent checked and
            // not matched is consumed. For services only DownloadService intents can match.
            for (Intent i; (i = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity()) != null; ) {
                if ((!service || i.getComponent() != null && DownloadService.class.getName().equals(i.getComponent().getClassName())) && test.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }
}
