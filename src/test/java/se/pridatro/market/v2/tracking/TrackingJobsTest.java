package se.pridatro.market.v2.tracking;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.standin.analytics.AnalyticsStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.util.*;
import java.util.stream.Collectors;

import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.services.account.PridatroTrackingIdService;
import se.pridatro.market.v2.services.applandtracker.*;
import se.pridatro.market.v2.services.gcm.OnDeleteBroadcastReceiver;
import se.pridatro.snakebyte.*;

import static org.junit.Assert.*;
import static se.pridatro.market.v2.services.applandtracker.PridatroTrackerParameterName.*;

/** Issue 10: tracked hits from the running app reach the analytics stand-in and the TSA endpoint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class TrackingJobsTest {

    /** Where PridatroTracker keeps the hits it could not send yet. */
    private static final String QUEUE_PREFS = "PridatroTracker";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in ready from the injected receiver.
     */
    private PridatroTracker tracker;

    @Before
    public void ready() {
        // the app's injected tracker, as a receiver gets it
        OnDeleteBroadcastReceiver receiver = new OnDeleteBroadcastReceiver();
        InjectionApplication injector = (InjectionApplication) app;
        // Fills the receiver's injected fields, pridatroTracker among them.
        injector.inject(receiver, injector.getModules(app, receiver));
        tracker = receiver.pridatroTracker;
        // hits() filters on these ids, so nothing would match before they exist.
        assertTrue(Host.until(() -> !PridatroTrackingIdService.getAnalyticIds(app).isEmpty()));
    }

    /** Hits of this run's install: the stand-in keeps those of earlier tests too. */
    private List<Map<String, String>> hits() {
        Set<String> ids = PridatroTrackingIdService.getAnalyticIds(app);
        // Keeps hits whose clientId is one of this install's ids.
        return AnalyticsStandIn.getHits().stream()
                .filter(h -> ids.contains(h.get("clientId"))).collect(Collectors.toList());
    }

    private List<String> seen(String key) {
        // One value per hit, null where a hit lacks the key.
        return hits().stream().map(h -> h.get(key)).collect(Collectors.toList());
    }

    private boolean tsaGot(String query) {
        // Matches the whole query of a request under /api/tsa/.
        return StandInApplication.backend().getRecorded("tsa").stream()
                .anyMatch(r -> r.path.startsWith("/api/tsa/") && query.equals(r.query));
    }

    @Test
    public void screenEventAndTimingReachAnalyticsAndTheEventUrlReachesTsa() {
        StandInApplication.backend().reset();
        PridatroTrackingParameter a = new PridatroTrackingParameter(APP_NAME, "Snake");
        PridatroTrackingParameter b = new PridatroTrackingParameter(APP_ID, "101");
        // Two parameters, whose values are joined as "Snake; 101".
        tracker.track(TrackingType.SCREENVIEW, "Home", a, b);
        tracker.track(TrackingType.EVENT, "Store/Open/Extra", a, b);
        tracker.track(TrackingType.EVENT, "Store");
        tracker.trackTime("Load", "Speed", 120, "Home");
        // Waits for all three kinds of hit together, since they arrive in no fixed order.
        assertTrue(Host.until(() -> seen("type").contains("timing") && seen("screenName").contains("Home - Snake; 101")
                && seen("event").containsAll(Arrays.asList("Store/Open/Extra", "Store"))));

        assertTrue(seen("screenName").contains("Home - Snake; 101"));
        Map<String, String> event = hits().stream().filter(h -> "Store/Open/Extra".equals(h.get("event"))).findFirst().get();
        // "Store/Open/Extra" splits into category Store and action Open, while the label comes
        // from the parameters and the value is "0".
        assertEquals(Arrays.asList("Store", "Open", "Snake; 101", "0"),
                Arrays.asList(event.get("category"), event.get("action"), event.get("label"), event.get("value")));
        Map<String, String> bare = hits().stream().filter(h -> "Store".equals(h.get("event"))).findFirst().get();
        // An event name without a slash gets an empty action.
        assertEquals("", bare.get("action"));
        Map<String, String> timing = hits().stream().filter(h -> "timing".equals(h.get("type"))).findFirst().get();
        // trackTime("Load", "Speed", 120, "Home") sends category Speed and name Load, the first
        // two arguments in swapped order.
        assertEquals(Arrays.asList("Speed", "Load", "120", "Home"),
                Arrays.asList(timing.get("category"), timing.get("name"), timing.get("value"), timing.get("label")));
        // TSA gets the first segment as type, the rest URL-encoded as name (Open%2FExtra), and the
        // parameter values as p1 and p2 in order.
        assertTrue(Host.until(() -> tsaGot("type=Store&name=Open%2FExtra&p1=Snake&p2=101")));
    }

    @Test
    public void trackerFromGetInstanceSendsItsHit() {
        // A tracker obtained from getInstance delivers hits as the injected one does.
        PridatroTracker.getInstance(app).track(TrackingType.EVENT, "Instance/Hit");
        assertTrue(Host.until(() -> seen("event").contains("Instance/Hit")));
    }

    @Test
    public void hitBeforeTheIdsExistIsQueuedThenSentOnceAfterTheNextHit() {
        StandInApplication.backend().reset();
        // A sent hit replays what the app's start queued; wait until that is all out.
        tracker.track(TrackingType.SCREENVIEW, "Flush");
        // The queue must be empty before the early hit is tracked, so only that hit can be queued.
        assertTrue(Host.until(() -> seen("screenName").contains("Flush") && queue().isEmpty()));
        Host.settle(1500);
        // With these preferences cleared, the next hit finds no ids and is queued instead of sent,
        // as the following assertions expect.
        app.getSharedPreferences("WRITE_2_APK_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
        // Tracked as a replay is, past the TSA integration: that makes the ids itself on another
        // thread, and the hit could find them made already.
        tracker.track(TrackingType.EVENT, "Early/Hit",
                Collections.singletonList(new PridatroTrackingParameter(SEARCH_STRING, "snake")), true);
        // The queued entry is the serialized event, so its string contains the event name.
        assertTrue(Host.until(() -> queue().stream().anyMatch(event -> String.valueOf(event).contains("Early/Hit"))));
        assertFalse(seen("event").contains("Early/Hit"));

        // Makes the ids again.
        new PridatroTrackingIdService(app, null).getAnalyticsIds();
        // This sent hit replays the queued one.
        tracker.track(TrackingType.SCREENVIEW, "Later");
        assertTrue(Host.until(() -> seen("event").contains("Early/Hit") && seen("screenName").contains("Later")));
        Host.settle(500);
        // After settling, the early hit has been sent exactly once.
        assertEquals(1, Collections.frequency(seen("event"), "Early/Hit"));
        Map<String, String> early = hits().stream().filter(h -> "Early/Hit".equals(h.get("event"))).findFirst().get();
        // The SEARCH_STRING value becomes the replayed hit's label.
        assertEquals("snake", early.get("label"));
        // A replayed hit is not sent to the app's integrations again.
        assertEquals(0, StandInApplication.backend().getRecorded("tsa").stream()
                .filter(r -> r.query != null && r.query.startsWith("type=Early")).count());
    }

    private Collection<?> queue() {
        // Every value stored in the tracker's queue preferences.
        return app.getSharedPreferences(QUEUE_PREFS, Context.MODE_PRIVATE).getAll().values();
    }

    @Test
    public void firstStartTracksActivationOnce() {
        tracker.track(TrackingType.SCREENVIEW, "Flush"); // sends anything queued at the start
        // The activation event from the first start is sent with the flushed queue.
        assertTrue(Host.until(() -> seen("event").contains("Activation/DeviceActivated")));
        assertEquals(1, Collections.frequency(seen("event"), "Activation/DeviceActivated"));
        // Its label is a date and time of the form yyyy-MM-dd HH:mm:ss.
        assertTrue(hits().stream().anyMatch(h -> "Activation/DeviceActivated".equals(h.get("event"))
                && h.get("label").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")));
    }

    @Test
    public void dismissedNotificationTracksItsParameters() {
        StandInApplication.backend().reset();
        // Delivers the dismiss broadcast with "New games" as tracker parameters.
        app.sendBroadcast(new Intent(app, OnDeleteBroadcastReceiver.class)
                .putExtra(OnDeleteBroadcastReceiver.TRACKER_PARAMS, "New games"));
        assertTrue(Host.until(() -> hits().stream().anyMatch(h -> "Notification/Dismissed".equals(h.get("event"))
                && "New games".equals(h.get("label")))));
        // The space in the label is encoded as + in the TSA query.
        assertTrue(Host.until(() -> tsaGot("type=Notification&name=Dismissed&p1=New+games")));
    }

    @Test
    public void serializedEventsReplayAsTrackedAndBrokenOnesAreDropped() {
        String s = PridatroTracker.serializeEvent(TrackingType.EVENT, "Replay/Me",
                new PridatroTrackingParameter(APP_NAME, "x"), new PridatroTrackingParameter(APP_ID, ""));
        // Type, name and each parameter are separated by twelve dashes, and a parameter's name and
        // value by "----||||----"; an empty value leaves the separator at the end.
        assertEquals("EVENT------------Replay/Me------------APP_NAME----||||----x------------APP_ID----||||----", s);
        tracker.trackSerializedEvent(s);
        // An empty event name and an unknown type follow; neither may produce a hit.
        tracker.trackSerializedEvent(PridatroTracker.serializeEvent(TrackingType.EVENT, ""));
        tracker.trackSerializedEvent("NOPE------------Bad/Type");
        assertTrue(Host.until(() -> seen("event").contains("Replay/Me")));
        // Settling gives any hit from the two broken entries time to arrive before the negative
        // check.
        Host.settle(300);
        Map<String, String> replayed = hits().stream().filter(h -> "Replay/Me".equals(h.get("event"))).findFirst().get();
        assertEquals("x", replayed.get("label")); // the empty value is skipped on replay
        assertFalse(seen("event").contains("") || seen("event").contains("Bad/Type"));
    }
}
