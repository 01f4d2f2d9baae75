/*
 * Drives each housekeeping background job through the evernote JobProxy.Common on a worker thread,
 * the same way the platform job service does. It then checks what the job changed: requests
 * recorded by the test backend, shared preferences, notifications and started services. Each test
 * starts with a reset backend, and restore undoes the catalogue version bumps and the system-app
 * flag that some tests set. The run helper needs exactly one pending request for a tag, so tests
 * that want a forced run schedule it first. Failure paths point a network setting at an
 * unreachable host and count reschedules until the job gives up.
 */
package se.pridatro.market.v2.housekeeping;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import se.pridatro.backend.BackendServer;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.logging.LogQueue;
import se.pridatro.market.v2.com.logging.MessageSet;
import se.pridatro.market.v2.com.logging.messages.MessageFrameObject;
import se.pridatro.market.v2.compat.MyAppsDbAccess;
import se.pridatro.market.v2.gui.activitys.SettingsActivity;
import se.pridatro.market.v2.model.data.event.WpkStartData;
import se.pridatro.market.v2.model.sources.EventQueueSource;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.model.sources.SettingSource.Setting;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;
import se.pridatro.market.v2.services.download.DownloadService;
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.EventQueueSenderJob;
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.HeartBeatSwebJob;
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.UpdateInitiatorJob;
import se.pridatro.market.v2.services.housekeeping.delayedjob.DelayedHeartBeatSwebJob;
import se.pridatro.market.v2.services.update.UpdateOdpObservable;
import se.pridatro.snakebyte.Host;
import se.pridatro.snakebyte.StandInApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Housekeeping jobs, each run as the platform scheduler runs it (JobProxy.Common), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class HousekeepingJobsTest {

    /**
     * One shared thread for run, so job executions from different tests never overlap and the
     * job's blocking work stays off the test thread.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Loopback port 1, used as a host where requests fail so that jobs take their error path.
     */
    private static final String DEAD_HOST = "127.0.0.1:1";
    private final BackendServer backend = StandInApplication.backend();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Catalogue client version read when each test instance is built. restore writes it back after
     * tests that raise it to make an update look available.
     */
    private final int published = backend.getCatalogue().client.versionCode;

    @Before
    public void forgetEarlierRequests() {
        // Clears recorded requests so that each test's getRecorded lookups only see what that test
        // caused.
        backend.reset();
    }

    @After
    public void restore() {
        backend.getCatalogue().client.versionCode = published;
        // Clears FLAG_SYSTEM, which the update initiator test sets to make the install look
        // privileged.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_SYSTEM;
    }

    @Test
    public void startSchedulesEveryJobOnceAndFirstLaunchOnesNow() {
        // Nothing is scheduled here, so the requests checked below must already exist from
        // application start-up.
        JobManager jobs = JobManager.instance();
        for (String tag : Arrays.asList("HeartBeatSwebJob", "ParentalControlUpdateJob", "EventQueueSenderJob", "MyAppsDatabaseUpdateJob",
                "UpdateInitiatorJob", "DownloadCleanupJob", "SubscriptionClubStatusUpdaterJob", "OdpUpdateJob", "GCMRegistrationJob")) {
            assertEquals(tag, 1, jobs.getAllJobRequestsForTag(tag).size());
            // Only these three also get a forceLaunch one-off request for an immediate first run.
            // The other six must have none.
            boolean firstLaunch = Arrays.asList("HeartBeatSwebJob", "OdpUpdateJob", "GCMRegistrationJob").contains(tag);
            assertEquals(tag, firstLaunch ? 1 : 0, jobs.getAllJobRequestsForTag("forceLaunch" + tag).size());
        }
        // Once-only: scheduling again keeps the pending periodic request; forceLaunch replaces its one-off run.
        Set<Integer> periodic = ids("EventQueueSenderJob");
        // First call while the periodic request is already pending; its id must stay the same.
        new EventQueueSenderJob().scheduleJob(true);
        Set<Integer> forced = ids("forceLaunchEventQueueSenderJob");
        // Second call replaces the forceLaunch request, so the set still holds one id, but a
        // different one.
        new EventQueueSenderJob().scheduleJob(true);
        assertEquals(periodic, ids("EventQueueSenderJob"));
        assertEquals(1, ids("forceLaunchEventQueueSenderJob").size());
        assertNotEquals(forced, ids("forceLaunchEventQueueSenderJob"));
        assertTrue(jobs.getAllJobRequestsForTag("EventQueueSenderJob").iterator().next().isPeriodic());
    }

    @Test
    public void heartbeatCarriesDeviceAndInstalledStoreApps() throws Exception {
        // Registers the package in the store's MyApps database and in the shadow package manager.
        // The heartbeat is expected to report its version 12 as a string.
        installStoreApp("org.standin.games.snake", 101, 12);
        assertEquals(Job.Result.SUCCESS, run("HeartBeatSwebJob"));
        // Waits until the backend has recorded the heartbeat post.
        assertTrue(Host.until(() -> backend.getRecorded("sweb").stream().anyMatch(r -> "Heartbeat".equals(r.name))));
        JsonObject req = backend.getRecorded("sweb").stream().filter(r -> "Heartbeat".equals(r.name)).findFirst().get()
                .body.getAsJsonObject().getAsJsonObject("HeartbeatReq");
        assertEquals(Build.MODEL, req.get("deviceName").getAsString());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), req.get("osVersion").getAsString());
        // Exactly one entry is expected: the app registered by installStoreApp.
        assertEquals(1, req.getAsJsonArray("packages").size());
        JsonObject pkg = req.getAsJsonArray("packages").get(0).getAsJsonObject();
        assertEquals("org.standin.games.snake", pkg.get("packageName").getAsString());
        assertEquals("12", pkg.get("appVersion").getAsString());
    }

    @Test
    public void delayedHeartbeatPostsAndStopsRetryingAtItsAttemptCap() throws Exception {
        // Scheduled by hand because run requires one pending request under this tag.
        new DelayedHeartBeatSwebJob().scheduleJob(true);
        assertEquals(Job.Result.SUCCESS, run("DelayedHeartBeatSwebJob"));
        assertTrue(backend.getRecorded("sweb").stream().anyMatch(r -> "Heartbeat".equals(r.name)));

        // From here on, every heartbeat post goes to an unreachable host.
        new SettingSource(app).putBlockingValue(Setting.NETWORK_HOST, DEAD_HOST);
        new DelayedHeartBeatSwebJob().scheduleJob(true);
        // The failure count read before each run goes 0, 1, 2, 3, 4, and each of those runs
        // returns RESCHEDULE. The sixth run, at count 5, returns SUCCESS and leaves no request, so
        // retrying stops after five failures.
        for (int failures = 0; failures < 5; failures++) {
            assertEquals(failures, JobManager.instance().getAllJobRequestsForTag("DelayedHeartBeatSwebJob").iterator().next().getFailureCount());
            assertEquals(Job.Result.RESCHEDULE, run("DelayedHeartBeatSwebJob"));
        }
        assertEquals(Job.Result.SUCCESS, run("DelayedHeartBeatSwebJob"));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("DelayedHeartBeatSwebJob").isEmpty());
    }

    @Test
    public void remoteErrorLogReachesBackendOrIsRetriedUntilDropped() throws Exception {
        // Queues an ERROR message for remote posting. LogJob sends it and then removes it from
        // MessageSet.
        Logger.remote().ERROR.log("housekeeping test: sent");
        assertEquals(Job.Result.SUCCESS, run("LogJob"));
        assertTrue(backend.getRecorded("log").stream().anyMatch(r -> r.body.toString().contains("housekeeping test: sent")
                && r.body.toString().contains("ERROR")));
        assertFalse(new MessageSet(app).getAll().containsKey("housekeeping test: sent"));

        // The log post host is a separate setting from the network host, so only LogJob's posts
        // fail here.
        new SettingSource(app).putBlockingValue(Setting.NETWORK_LOG_POST_HOST, DEAD_HOST);
        String msg = "housekeeping test: kept";
        Logger.remote().ERROR.log(msg);
        // Each failed run keeps the message and lowers its counter in LogJobPrefs, which is keyed
        // by the message text. The counter is 5 after the first failure and 1 after the fifth.
        for (int left = 5; left >= 1; left--) {
            assertEquals(Job.Result.RESCHEDULE, run("LogJob"));
            assertTrue("kept", new MessageSet(app).getAll().containsKey(msg));
            assertEquals(left, app.getSharedPreferences("LogJobPrefs", Context.MODE_PRIVATE).getInt(msg, -1));
        }
        // The sixth failure still answers RESCHEDULE but drops both the message and its counter. A
        // message with that text never reached the backend.
        assertEquals(Job.Result.RESCHEDULE, run("LogJob"));
        assertFalse("dropped", new MessageSet(app).getAll().containsKey(msg));
        assertFalse(app.getSharedPreferences("LogJobPrefs", Context.MODE_PRIVATE).contains(msg));
        assertTrue(backend.getRecorded("log").stream().noneMatch(r -> r.body.toString().contains(msg)));
    }

    @Test
    public void logQueueKeepsAtMostHundredLines() {
        // The kept instance is cleared first because other tests may have queued messages into it.
        LogQueue queue = LogQueue.instance(app);
        queue.removeAll();
        MessageFrameObject first = new MessageFrameObject();
        // A message containing a comma must survive storage and be read back whole.
        first.message = "a,b";
        assertTrue(queue.saveBlocking(first));
        for (int i = 1; i < 100; i++) {
            assertTrue(queue.saveBlocking(new MessageFrameObject()));
        }
        // The 101st save is refused rather than evicting an older line, so the comma message is
        // still among the 100.
        assertFalse(queue.saveBlocking(new MessageFrameObject()));
        assertEquals(100, queue.getAll().size());
        assertTrue(queue.getAll().values().stream().anyMatch(m -> "a,b".equals(m.message)));
        queue.removeAll();
    }

    @Test
    public void logQueueReadsPastAPartlyWrittenLine() throws Exception {
        LogQueue queue = new LogQueue(app) { }; // in this run's files dir, unlike the kept instance
        queue.removeAll();
        MessageFrameObject kept = new MessageFrameObject();
        kept.message = "kept";
        assertTrue(queue.saveBlocking(kept));
        // Appends a newline and an unterminated record, as if a write had been cut off. getAll
        // must skip it and return only the complete line.
        Files.write(new File(app.getFilesDir(), "log_message_queue").toPath(), "\n17,{\"message\":\"cu".getBytes(), StandardOpenOption.APPEND);
        assertEquals(Collections.singletonList("kept"), queue.getAll().values().stream().map(m -> m.message).collect(Collectors.toList()));
        queue.removeAll();
    }

    @Test
    public void eventQueueSenderSendsQueuedWpkStarts() throws Exception {
        // The source is given the WpkStartData type so the queued event can be stored and read
        // back.
        EventQueueSource source = new EventQueueSource(app, new EventQueueSource.EventQueueSourceTypes(Arrays.asList(WpkStartData.class)));
        assertTrue(source.addValue(new WpkStartData("games_club", "org.standin.games.snake")).blockingFirst());
        assertEquals(Job.Result.SUCCESS, run("EventQueueSenderJob"));
        // The queue lives in the EventQueueSource preferences and is empty once the job has sent
        // and removed the event.
        assertTrue(Host.until(() -> app.getSharedPreferences("EventQueueSource", Context.MODE_PRIVATE).getAll().isEmpty()));
        assertTrue(backend.getRecorded("sweb").stream().anyMatch(r -> "Event".equals(r.name)
                && r.body.toString().contains("WpkStartData") && r.body.toString().contains("org.standin.games.snake")));
    }

    @Test
    public void clubStatusUpdaterRefreshesTheCache() throws Exception {
        // Marks the cache stale so the job fetches. Its "old" flag must then turn false.
        new SubscriptionClubStatusSource(app).setIsOld().blockingFirst();
        assertEquals(Job.Result.SUCCESS, run("SubscriptionClubStatusUpdaterJob"));
        assertTrue(Host.until(() -> !app.getSharedPreferences("SubscriptionClubStatusSource", Context.MODE_PRIVATE).getBoolean("old", true)));
        assertNotNull(new SubscriptionClubStatusSource(app).getSubscriptionClubListFromCacheDirectly());
        assertTrue(backend.getRecorded("sweb").stream().anyMatch(r -> "SubscriptionClubStatus".equals(r.name)));
    }

    @Test
    public void odpUpdateJobNotifiesOnlyOfANewerVersion() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The catalogue version equals the installed one, so no update notification may appear
        // under id 900.
        backend.getCatalogue().client.versionCode = installedVersion();
        assertEquals(Job.Result.SUCCESS, run("forceLaunchOdpUpdateJob"));
        // A fixed wait, because when nothing should appear there is no event to poll for.
        Host.settle(500);
        assertNull(shadowOf(notifications).getNotification(900));

        // One version above the installed one, so the periodic job must now post the
        // Update_available notification.
        backend.getCatalogue().client.versionCode = installedVersion() + 1;
        assertEquals(Job.Result.SUCCESS, run("OdpUpdateJob"));
        assertTrue(Host.until(() -> shadowOf(notifications).getNotification(900) != null));
        assertEquals(app.getString(R.string.Update_available),
                shadowOf(notifications).getNotification(900).extras.getString(android.app.Notification.EXTRA_TITLE));
    }

    @Test
    public void updateOdpJobOnAnActivitysCreationOffersTheUpdateWhoseButtonDownloadsIt() throws Exception {
        backend.getCatalogue().client.versionCode = installedVersion() + 1;
        // No job is run here. Creating the activity alone must trigger the update check and show
        // the dialog.
        Activity page = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(Host.until(() -> page.getFragmentManager().findFragmentByTag(UpdateOdpObservable.DIALOG_TAG) != null));
        // Tapping the dialog's positive button must bring up the progress dialog and start the
        // app's own download.
        page.getFragmentManager().findFragmentByTag(UpdateOdpObservable.DIALOG_TAG).getView().findViewById(R.id.positiveButton).performClick();
        assertTrue(Host.until(() -> page.getFragmentManager().findFragmentByTag(UpdateOdpObservable.PROGRESS_DIALOG_TAG) != null));
        assertOwnApkDownloadStarted();
    }

    @Test
    public void myAppsUpdateJobNotifiesOfInstalledStoreAppsWithANewerVersion() throws Exception {
        installStoreApp("org.standin.games.snake", 101, 11);
        installStoreApp("org.standin.games.blocks", 104, 21);
        assertEquals(Job.Result.SUCCESS, run("MyAppsDatabaseUpdateJob"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.until(() -> shadowOf(notifications).getNotification(1101) != null));
        assertEquals("Snake Classic", shadowOf(notifications).getNotification(1101).extras.getString(android.app.Notification.EXTRA_TEXT));
        assertNull(shadowOf(notifications).getNotification(1104));
    }

    @Test
    public void updateInitiatorJobUpdatesOnlyAPrivilegedInstall() throws Exception {
        // A newer version exists, but the app is not yet a system app, so the forced run must not
        // even request the version.
        backend.getCatalogue().client.versionCode = installedVersion() + 1;
        new UpdateInitiatorJob().scheduleJob(true);
        assertEquals(Job.Result.SUCCESS, run("forceLaunchUpdateInitiatorJob"));
        Host.settle(500);
        assertTrue(backend.getRecorded("sweb").stream().noneMatch(r -> "OdpVersion".equals(r.name)));

        // With FLAG_SYSTEM set, running the periodic request must start downloading the app's own
        // APK.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        assertEquals(Job.Result.SUCCESS, run("UpdateInitiatorJob"));
        assertOwnApkDownloadStarted();
    }

    /**
     * The app's own installed version, used as the base for making the catalogue look equal or
     * newer.
     */
    private int installedVersion() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    /**
     * Polls started services until a DownloadService start appears. The array keeps the last
     * intent seen by the lambda so it can be checked afterwards.
     */
    private void assertOwnApkDownloadStarted() {
        Intent[] download = new Intent[1];
        assertTrue(Host.until(() -> (download[0] = shadowOf(app).getNextStartedService()) != null
                && DownloadService.class.getName().equals(download[0].getComponent().getClassName())));
        // Extra p must be the app's own package, and u a download URL on this test backend.
        assertEquals(app.getPackageName(), download[0].getStringExtra("p"));
        assertTrue(download[0].getStringExtra("u"), download[0].getStringExtra("u").startsWith("http://" + backend.getHostAndPort() + "/api/download/odpa"));
    }

    private void installStoreApp(String packageName, int appId, int versionCode) {
        // Records the app id and package as a store app in MyApps before installing the package
        // info.
        new MyAppsDbAccess(app).registry(appId, packageName, true, packageName, "Games");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Pending job ids for a tag, compared before and after rescheduling.
     */
    private static Set<Integer> ids(String tag) {
        return JobManager.instance().getAllJobRequestsForTag(tag).stream().map(JobRequest::getJobId).collect(Collectors.toCollection(HashSet::new));
    }

    /** Runs the one pending request of the tag as PlatformJobService does, off the main thread. */
    private Job.Result run(String tag) throws Exception {
        Set<JobRequest> pending = JobManager.instance().getAllJobRequestsForTag(tag);
        // Exactly one pending request, so the job id below is unambiguous.
        assertEquals(tag, 1, pending.size());
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        // Common is bound to the job id and to a service built by Robolectric, the pieces
        // PlatformJobService uses on a real start.
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("HousekeepingJobsTest"), pending.iterator().next().getJobId());
        Future<Job.Result> result = worker.submit(() -> {
            // Looks the request up again through Common on the worker thread, then runs the job
            // synchronously and returns its Result.
            JobRequest request = common.getPendingRequest(true, true);
            assertNotNull(tag, request);
            return common.executeJobRequest(request, null);
        });
        // Fails with the tag if the job does not finish within Host.until's wait.
        assertTrue(tag, Host.until(result::isDone));
        return result.get();
    }
}
