/*
 * Sends JSON requests to OdmService as an outside app would, using a broadcast PendingIntent as
 * the reply channel. A receiver registered in listen collects the JSON answers, and the tests
 * check them. ask pairs send with reply, which takes the oldest collected reply, requires the
 * expected wrapper key and unwraps it. Tests cover DRM checks for unpaid and paid users with their
 * analytics hits, app usage and log requests, and error answers. They also cover subscribing
 * through the subscription screen and parental control rules for a signed-in family; those rules
 * are set by editing the backend catalogue and restored afterwards.
 */
package se.pridatro.market.v2.odm;

import android.app.*;
import android.content.*;
import android.widget.*;

import com.google.gson.*;

import com.standin.analytics.AnalyticsStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.com.logging.messages.MessageFrameObject;
import se.pridatro.market.v2.com.logging.MessageSet;
import se.pridatro.market.v2.gui.activitys.parentalcontrol.*;
import se.pridatro.market.v2.gui.activitys.LaunchActivity;
import se.pridatro.market.v2.gui.activitys.purchase.WemSubscribeActivity;
import se.pridatro.market.v2.gui.modules.LaunchActivityModule;
import se.pridatro.market.v2.model.data.event.WpkStartData;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.model.sources.*;
import se.pridatro.market.v2.services.odm.OdmService;
import se.pridatro.market.v2.services.odm.handlers.AppUsageEventTracker;
import se.pridatro.snakebyte.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: another app's ODM request through OdmService, answered on the caller's PendingIntent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class OdmServiceJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver; reply removes entries in arrival order, so each ask consumes exactly
     * one.
     */
    private final List<Intent> replies = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void listen() {
        StandInApplication.backend().reset();
        // Registered for each test. The PendingIntent built in send broadcasts to this same
        // action.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                replies.add(i);
            }
        }, new IntentFilter("test.ODM_REPLY"));
    }

    @Test
    public void drmVerifyCheckAnswersDisallowedUnpaidAndAllowedPaid() {
        // Clears analytics hits so that tracked(0) sees only this test's events.
        AnalyticsStandIn.clear();
        JsonObject unpaid = ask("{\"DrmVerifyReq\":{\"wracVersion\":1,\"action\":\"CHECK\"}}", "DrmVerifyResp");
        assertEquals("USAGE_DISALLOWED", unpaid.get("primaryStatus").getAsString());
        assertEquals("OK", unpaid.get("secondaryStatus").getAsString());
        assertTrue("tracked NotASubscriber", Host.until(() -> tracked(0).contains("GameStart/NotASubscriber")));
        // Hit count before the paid request. Later checks look only at hits from this index on.
        int before = AnalyticsStandIn.getHits().size();

        StandInApplication.backend().setPaid(true);
        JsonObject paid = ask("{\"DrmVerifyReq\":{\"wracVersion\":1,\"action\":\"CHECK\"}}", "DrmVerifyResp");
        assertEquals("USAGE_ALLOWED", paid.get("primaryStatus").getAsString());
        assertTrue("tracked GameStart", Host.until(() -> tracked(before).contains("GameStart")));
        // GameStart/NotASubscriber also contains GameStart, so this check rules out the unpaid
        // event among the newer hits.
        assertFalse(tracked(before).contains("NotASubscriber"));
    }

    private static String tracked(int from) {
        List<Map<String, String>> hits = AnalyticsStandIn.getHits();
        // Clamps from to the list size, so an index past the end gives an empty list's string
        // instead of an exception.
        return hits.subList(Math.min(from, hits.size()), hits.size()).toString();
    }

    @Test
    public void appUsageResumeQueuesWpkStartForTheCaller() {
        ask("{\"AppUsageReq\":{\"type\":\"RESUME\"}}", "AppUsageResp");
        // Queued events are keyed by event class name. The RESUME must have queued a WpkStartData
        // naming this app's package, since this app sent the request.
        Map<String, ?> queued = app.getSharedPreferences("EventQueueSource", Context.MODE_PRIVATE).getAll();
        assertTrue(queued.toString(), queued.entrySet().stream().anyMatch(e -> e.getKey().startsWith(WpkStartData.class.getName())
                && String.valueOf(e.getValue()).contains("\"packageName\":\"" + app.getPackageName() + "\"")));
    }

    @Test
    public void logRequestLogsRemotelyAtTheMsgSeverity() {
        // The msg field carries its own JSON as a string. The severity inside it sets the remote
        // log level, and the whole msg string becomes the MessageSet key.
        String msg = "{\"severity\":\"Warning\",\"text\":\"odm test\"}";
        JsonObject req = new JsonObject();
        req.addProperty("msg", msg);
        ask("{\"LogReq\":" + req + "}", "LogResp");
        MessageFrameObject logged = new MessageSet(app).getAll().get(msg);
        assertNotNull(new MessageSet(app).getAll().keySet().toString(), logged);
        assertEquals("WARNING", logged.severity);
    }

    @Test
    public void badRequestsAnswerWithErrorResp() {
        // Four bad requests, each with its own message: input that is not JSON, an unknown
        // wrapper, a LogReq without msg, and a DrmVerifyReq without wracVersion.
        assertEquals("Can't parse request data, got: not json", error("not json"));
        assertEquals("Unsupported request: FooReq", error("{\"FooReq\":{}}"));
        assertEquals("Can't parse request or empty message", error("{\"LogReq\":{}}"));
        assertEquals("Can't parse request", error("{\"DrmVerifyReq\":{\"action\":\"CHECK\"}}"));
    }

    @Test
    public void initialCheckWithNoPlayerPickedAsksWhoPlaysAndToCheckAgain() {
        StandInApplication.backend().setPaid(true);
        // The launch screen keeps the config of the anonymous session: parental control off.
        new StoreConfigSource(app).setForceFetch(true).asSource(new EmptyHandler()).asObservable().blockingFirst();
        // A null player means signed in with no family member picked.
        signInAlice(null);
        JsonObject first = ask(INITIAL, "DrmVerifyResp");
        assertEquals("USAGE_DISALLOWED", first.get("primaryStatus").getAsString());
        assertEquals("CHECK_AGAIN", first.get("secondaryStatus").getAsString());

        // The disallowed answer also started the player picker, which is built here from that
        // started intent.
        Activity picker = Robolectric.buildActivity(ParentalControlPickPlayerActivity.class, started(ParentalControlPickPlayerActivity.class)).setup().get();
        ListView members = picker.findViewById(R.id.parental_control_members);
        assertTrue(Host.until(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2));
        // Picking the first of the two members stores its id as the current player, finishes the
        // picker and starts an activity of this app.
        members.performItemClick(null, 0, 0);
        assertEquals("m-1001-1", ParentalControlListMembersSource.getCurrentUserId(app));
        assertTrue(picker.isFinishing());
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // With a player now picked, the same INITIAL check is allowed.
        assertEquals("USAGE_ALLOWED", ask(INITIAL, "DrmVerifyResp").get("primaryStatus").getAsString());
    }

    @Test
    public void subscribeAnswersByTheSubscriptionScreensResult() {
        // Uses send rather than ask because no reply comes until the subscription screen closes.
        send("{\"DrmVerifyReq\":{\"wracVersion\":1,\"action\":\"SUBSCRIBE\"}}");
        Intent screen = started(WemSubscribeActivity.class);
        Host.settle(300);
        assertTrue("no answer while the screen is open", replies.isEmpty());
        StandInApplication.backend().setPaid(true); // the user subscribes on the screen
        // Finishing and destroying the screen releases the answer, which reflects the now-paid
        // status.
        ActivityController<WemSubscribeActivity> page = Robolectric.buildActivity(WemSubscribeActivity.class, screen).setup();
        page.get().finish();
        page.destroy();
        assertEquals("USAGE_ALLOWED", reply("DrmVerifyResp").get("primaryStatus").getAsString());
    }

    @Test
    public void childOverTodaysPlayTimeOrOutsideItsHoursIsBlocked() throws Exception {
        // Second member of family u-1001, signed in below as player m-1001-2. Its rules are saved
        // because the test edits the shared catalogue.
        JsonObject kalle = StandInApplication.backend().getCatalogue().families.get("u-1001").get(1);
        JsonElement rules = kalle.get("timeLimitsPerDay");
        try {
            // All day on every day, with 3 seconds of play allowed.
            kalleMayPlay(kalle, 0, 24 * 60, 3);
            signInAlice("m-1001-2");
            play(2000);
            // The session's alarm sends the play time to the backend, which counts it for today.
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
            // The tracker's stored events become empty once they have been sent.
            assertTrue(Host.until(() -> new AppUsageEventTracker(app).getAppUsageEvents().isEmpty()));
            assertNull("2 s of 3 s played", shadowOf(app).getNextStartedActivity());
            play(2000); // a new session: with the 2 s counted, over today's 3 s
            // The 2 s already counted plus a new 2 s session make 4 s against the 3 s allowed, so
            // the blocked screen shows the time-expired text.
            assertEquals(app.getString(R.string.parental_control_time_expired), blockedMessage());

            StandInApplication.backend().reset();
            // A game checked while parental control is off (the anonymous session's config) does
            // not keep it off once Alice signs in.
            new StoreConfigSource(app).setForceFetch(true).asSource(new EmptyHandler()).asObservable().blockingFirst();
            ask(BACKGROUND, "DrmVerifyResp");
            Host.settle(500);
            // The hours run from minute 0 to minute 0, so no time of day falls inside them, while
            // an hour of play is allowed. Only the hours can block here.
            kalleMayPlay(kalle, 0, 0, 3600);
            signInAlice("m-1001-2");
            ask(BACKGROUND, "DrmVerifyResp");
            assertEquals(app.getString(R.string.parental_control_out_of_timeslot), blockedMessage());
        } finally {
            // Puts the original rules back even when an assertion fails.
            kalle.add("timeLimitsPerDay", rules);
        }
    }

    private static final String INITIAL = "{\"DrmVerifyReq\":{\"wracVersion\":1,\"action\":\"CHECK\",\"checkSubType\":\"INITIAL\"}}";
    /**
     * The same request with checkSubType BACKGROUND.
     */
    private static final String BACKGROUND = INITIAL.replace("INITIAL", "BACKGROUND");

    private static void kalleMayPlay(JsonObject kalle, int fromMinute, int toMinute, long seconds) {
        JsonArray rules = new JsonArray();
        // One rule for each weekday from SUNDAY to SATURDAY, all with the same hours and daily
        // seconds.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            rules.add(JsonParser.parseString("{\"dayOfWeek\":" + day + ",\"startMinuteOfDay\":" + fromMinute
                    + ",\"endMinuteOfDay\":" + toMinute + ",\"totalPlayTimePerDay\":" + seconds + "}"));
        }
        kalle.add("timeLimitsPerDay", rules);
    }

    /** The game is used for the given time, with a BACKGROUND check at its start and end. */
    private void play(long millis) {
        ask(BACKGROUND, "DrmVerifyResp");
        Host.settle(millis);
        ask(BACKGROUND, "DrmVerifyResp");
    }

    /** Alice signs in by the login link (her family has a child: parental control is on); the family is read anew. */
    private void signInAlice(String player) {
        // Clears logs so the wait below sees only this sign-in's "Logged in" line.
        ShadowLog.clear();
        LaunchActivityModule.IntentWrapper link = new LaunchActivityModule.IntentWrapper();
        link.loginWith.set(Host.loginToken("u-1001"));
        Robolectric.buildActivity(LaunchActivity.class, link.write(app)).setup();
        assertTrue(Host.until(() -> ShadowLog.getLogs().stream().anyMatch(l -> "Logged in: true".equals(l.msg))));
        // Force-fetches the family so member ids are current before the player is set. A null
        // player leaves none picked.
        new ParentalControlListMembersSource(app).setForceFetch(true).getMembers().blockingFirst();
        ParentalControlListMembersSource.setCurrentUserId(app, player);
    }

    private String blockedMessage() {
        // Builds the blocked screen from the intent the service started and reads its message.
        Activity notice = Robolectric.buildActivity(ParentalControlBlockedActivity.class, started(ParentalControlBlockedActivity.class)).setup().get();
        return ((TextView) notice.findViewById(R.id.parental_control_blocked_message)).getText().toString();
    }

    private Intent started(Class<? extends Activity> screen) {
        // The array keeps the last intent seen by the polling lambda.
        Intent[] next = new Intent[1];
        assertTrue(screen.getName(), Host.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private String error(String data) {
        return ask(data, "ErrorResp").get("message").getAsString();
    }

    /** Starts the service as a host would with the request and returns the wrapped reply body. */
    private JsonObject ask(String data, String wrapper) {
        send(data);
        return reply(wrapper);
    }

    private void send(String data) {
        // Mutable so that OdmService can fill in the reply extras when it sends. The same request
        // code and intent give the same PendingIntent on every call.
        PendingIntent sender = PendingIntent.getBroadcast(app, 0, new Intent("test.ODM_REPLY"), PendingIntent.FLAG_MUTABLE);
        Intent request = new Intent(OdmService.ACTION).setClass(app, OdmService.class)
                .putExtra(OdmService.SENDER, sender).putExtra(OdmService.PROTOCOL_VERSION, 1).putExtra(OdmService.DATA, data);
        // Delivers the request straight to onStartCommand, the way a started service receives it.
        Robolectric.buildService(OdmService.class, request).create().startCommand(0, 1);
    }

    private JsonObject reply(String wrapper) {
        assertTrue("no reply", Host.until(() -> !replies.isEmpty()));
        Intent reply = replies.remove(0);
        JsonObject body = JsonParser.parseString(reply.getStringExtra(OdmService.DATA)).getAsJsonObject();
        assertTrue(body.toString(), body.has(wrapper));
        // Error replies are not checked for a protocol version extra.
        if (!"ErrorResp".equals(wrapper)) {
            assertEquals(1, reply.getIntExtra(OdmService.PROTOCOL_VERSION, 0));
        }
        return body.getAsJsonObject(wrapper);
    }
}
