/*
 * Checks push handling in two parts. First, GCMRegistrationJob runs through JobProxy.Common as the
 * platform service would, and the registration service stores a token and sends it to the backend.
 * Second, push hands messages to PridatroGcmListenerService. Each payload is a JSON string under
 * the bundle key req, and its single top-level key names the message type. Tests cover
 * notifications with their popup and dismissal tracking, app downloads, malformed payloads, pings,
 * maintenance, and GcmObservable's filtering by type.
 */
package se.pridatro.market.v2.push;

import android.app.*;
import android.content.*;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.evernote.android.job.*;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.android.gms.gcm.GcmListenerService;
import com.standin.analytics.AnalyticsStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.util.*;
import java.util.concurrent.*;

import se.pridatro.backend.BackendServer;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.activitys.*;
import se.pridatro.market.v2.gui.dialogs.PushPopupDialogManager;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.model.sources.*;
import se.pridatro.market.v2.services.account.PersistentAccountInfo;
import se.pridatro.market.v2.services.download.DownloadService;
import se.pridatro.market.v2.services.gcm.*;
import se.pridatro.market.v2.services.gcm.req.GcmNotify;
import se.pridatro.snakebyte.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: push registration, and push messages delivered to the listener service as the push service would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class PushJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer backend = StandInApplication.backend();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void forgetEarlierRequests() {
        backend.reset();
        AnalyticsStandIn.clear();
    }

    @Test
    public void registrationJobStoresTheTokenAndTheBackendGetsIt() throws Exception {
        // Ensures a user exists, because the backend stores tokens per user id.
        new SessionSource(app).asSource(SessionSource.SessionMode.READ_OR_CREATE_USER, new EmptyHandler()).asObservable().blockingFirst();
        String user = new PersistentAccountInfo(app).getUserId();
        assertNotNull(user);
        SettingSource settings = new SettingSource(app);

        Set<JobRequest> pending = JobManager.instance().getAllJobRequestsForTag("GCMRegistrationJob");
        JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class),
                new JobCat("PushJobsTest"), pending.iterator().next().getJobId());
        // Runs the job off the test thread on its own executor, as the platform job service does.
        Future<Job.Result> run = Executors.newSingleThreadExecutor().submit(() -> common.executeJobRequest(common.getPendingRequest(true, true), null));
        assertTrue(Host.until(run::isDone));
        assertEquals(Job.Result.SUCCESS, run.get());
        // Robolectric records the job's service start without running it, so
        // RegistrationIntentService is started by hand with that intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, start).create().startCommand(0, 1);

        // The token setting is empty at first and holds the token once registration finishes.
        assertTrue("token stored", Host.until(() -> !settings.<String>getBlockingValue(SettingSource.Setting.GCM_TOKEN).isEmpty()));
        String token = settings.<String>getBlockingValue(SettingSource.Setting.GCM_TOKEN);
        assertTrue("backend has the token", Host.until(() -> token.equals(backend.getGcmToken(user))));
    }

    @Test
    public void notifyShowsANotificationThatOpensThePopupAndTracksItsDismissal() throws Exception {
        push("{\"GcmNotify\":{\"title\":\"News\",\"message\":\"Three new games\",\"link\":\"appstore://app?id=101\"}}");
        assertTrue(Host.until(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("News", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Three new games", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The content intent opens AppDetailActivity, which must show a popup tagged with the
        // message's hashCode.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        Activity page = Robolectric.buildActivity(AppDetailActivity.class, open).setup().get();
        assertTrue(Host.until(() -> page.getFragmentManager().findFragmentByTag("" + "Three new games".hashCode()) != null));
        DialogFragment popup = (DialogFragment) page.getFragmentManager().findFragmentByTag("" + "Three new games".hashCode());
        assertTrue(popup instanceof PushPopupDialogManager.PushPopupDialogFragment);
        assertEquals("Three new games", ((TextView) popup.getDialog().findViewById(R.id.content)).getText().toString());

        // The delete intent targets a BroadcastReceiver, which is built by reflection and called
        // directly. Its dismissal event, labelled with the message, must reach analytics.
        Intent dismissed = shadowOf(shown.deleteIntent).getSavedIntent();
        ((BroadcastReceiver) Class.forName(dismissed.getComponent().getClassName()).newInstance()).onReceive(app, dismissed);
        assertTrue(Host.until(() -> AnalyticsStandIn.getHits().stream().anyMatch(h ->
                "Notification/Dismissed".equals(h.get("event")) && "Three new games".equals(h.get("label")))));
    }

    @Test
    public void downloadAppStartsThatAppsDownload() {
        push("{\"GcmDownloadApp\":{\"appId\":\"101\"}}");
        assertTrue(Host.until(() -> {
            // Drains started services until a DownloadService start is found, skipping any other
            // started service.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
                    // App id 101 must resolve to its package through the catalogue.
                    return i.getIntExtra("appId", 0) == 101 && "org.standin.games.snake".equals(i.getStringExtra("p"));
                }
            }
            return false;
        }));
    }

    @Test
    public void malformedPayloadsAreDroppedAndAPingStillAnswersWithAHeartbeat() {
        // Truncated JSON and a notify without a message must produce no notification. The ping
        // goes last, and waiting for its heartbeat gives the earlier payloads time to be handled.
        push("{\"GcmNotify\":{\"title\":");
        push("{\"GcmNotify\":{\"title\":\"no message\"}}");
        push("{\"GcmPing\":{}}");
        assertTrue(Host.until(() -> backend.getRecorded("sweb").stream().anyMatch(r -> "Heartbeat".equals(r.name))));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void maintenanceRunsEveryBackgroundJobNow() {
        String[] jobs = {"HeartBeatSwebJob", "ParentalControlUpdateJob", "EventQueueSenderJob", "MyAppsDatabaseUpdateJob",
                "UpdateInitiatorJob", "DownloadCleanupJob", "SubscriptionClubStatusUpdaterJob", "OdpUpdateJob", "GCMRegistrationJob"};
        for (String job : jobs) {
            // Removes the forceLaunch requests made at start-up, so the check below passes only if
            // maintenance schedules them again.
            JobManager.instance().cancelAllForTag("forceLaunch" + job);
        }
        push("{\"GcmMaintenance\":{}}");
        assertTrue(Host.until(() -> Arrays.stream(jobs).allMatch(
                job -> !JobManager.instance().getAllJobRequestsForTag("forceLaunch" + job).isEmpty())));
    }

    @Test
    public void observableEmitsOnlyPayloadsOfTheAskedType() {
        List<GcmNotify> got = new CopyOnWriteArrayList<>();
        new GcmObservable(app).<GcmNotify>asObservable(new Lifecycle(), GcmNotify.class).subscribe(got::add);
        for (String req : new String[]{"{\"GcmPing\":{}}", "not json", "{\"GcmNotify\":{\"title\":\"T\",\"message\":\"M\"}}"}) {
            // Sent as GcmObservable's local broadcast, bypassing the listener service.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(GcmObservable.INTENT_ACTION).putExtra("req", req));
        }
        assertTrue(Host.until(() -> !got.isEmpty()));
        // An extra wait so that a wrong second emission would be caught.
        Host.settle(100);
        assertEquals(1, got.size());
        assertEquals("T", got.get(0).title);
        assertEquals("M", got.get(0).message);
        // The payload has no link, so the field stays null.
        assertNull(got.get(0).link);
    }

    private void push(String req) {
        Bundle data = new Bundle();
        data.putString("req", req);
        // Builds the message intent as GCM would deliver it, with the payload under req, and
        // starts the listener service with it.
        Robolectric.buildService(PridatroGcmListenerService.class,
                GcmListenerService.newMessageIntent(app, "sender", data)).create().startCommand(0, 1);
    }
}
