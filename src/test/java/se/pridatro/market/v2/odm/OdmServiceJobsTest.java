package se.pridatro.market.v2.odm;

import android.app.Application;
import android.app.PendingIntent;
import android.content.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.standin.analytics.AnalyticsStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.util.*;

import se.pridatro.market.v2.com.logging.messages.MessageFrameObject;
import se.pridatro.market.v2.com.logging.MessageSet;
import se.pridatro.market.v2.model.data.event.WpkStartData;
import se.pridatro.market.v2.services.odm.OdmService;
import se.pridatro.snakebyte.*;

import static org.junit.Assert.*;

/** Issue 8: another app's ODM request through OdmService, answered on the caller's PendingIntent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class OdmServiceJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> replies = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void listen() {
        StandInApplication.backend().reset();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                replies.add(i);
            }
        }, new IntentFilter("test.ODM_REPLY"));
    }

    @Test
    public void drmVerifyCheckAnswersDisallowedUnpaidAndAllowedPaid() {
        AnalyticsStandIn.clear();
        JsonObject unpaid = ask("{\"DrmVerifyReq\":{\"wracVersion\":1,\"action\":\"CHECK\"}}", "DrmVerifyResp");
        assertEquals("USAGE_DISALLOWED", unpaid.get("primaryStatus").getAsString());
        assertEquals("OK", unpaid.get("secondaryStatus").getAsString());
        assertTrue("tracked NotASubscriber", Host.until(() -> tracked(0).contains("GameStart/NotASubscriber")));
        int before = AnalyticsStandIn.getHits().size();

        StandInApplication.backend().setPaid(true);
        replies.clear();
        JsonObject paid = ask("{\"DrmVerifyReq\":{\"wracVersion\":1,\"action\":\"CHECK\"}}", "DrmVerifyResp");
        assertEquals("USAGE_ALLOWED", paid.get("primaryStatus").getAsString());
        assertTrue("tracked GameStart", Host.until(() -> tracked(before).contains("GameStart")));
        assertFalse(tracked(before).contains("NotASubscriber"));
    }

    private static String tracked(int from) {
        List<Map<String, String>> hits = AnalyticsStandIn.getHits();
        return hits.subList(Math.min(from, hits.size()), hits.size()).toString();
    }

    @Test
    public void appUsageResumeQueuesWpkStartForTheCaller() {
        ask("{\"AppUsageReq\":{\"type\":\"RESUME\"}}", "AppUsageResp");
        Map<String, ?> queued = app.getSharedPreferences("EventQueueSource", Context.MODE_PRIVATE).getAll();
        assertTrue(queued.toString(), queued.entrySet().stream().anyMatch(e -> e.getKey().startsWith(WpkStartData.class.getName())
                && String.valueOf(e.getValue()).contains("\"packageName\":\"" + app.getPackageName() + "\"")));
    }

    @Test
    public void logRequestLogsRemotelyAtTheMsgSeverity() {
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
        assertEquals("Can't parse request data, got: not json", error("not json"));
        assertEquals("Unsupported request: FooReq", error("{\"FooReq\":{}}"));
        assertEquals("Can't parse request or empty message", error("{\"LogReq\":{}}"));
        assertEquals("Can't parse request", error("{\"DrmVerifyReq\":{\"action\":\"CHECK\"}}"));
    }

    private String error(String data) {
        replies.clear();
        return ask(data, "ErrorResp").get("message").getAsString();
    }

    /** Starts the service as a host would with the request and returns the wrapped reply body. */
    private JsonObject ask(String data, String wrapper) {
        PendingIntent sender = PendingIntent.getBroadcast(app, 0, new Intent("test.ODM_REPLY"), PendingIntent.FLAG_MUTABLE);
        Intent request = new Intent(OdmService.ACTION).setClass(app, OdmService.class)
                .putExtra(OdmService.SENDER, sender).putExtra(OdmService.PROTOCOL_VERSION, 1).putExtra(OdmService.DATA, data);
        Robolectric.buildService(OdmService.class, request).create().startCommand(0, 1);
        assertTrue("no reply to " + data, Host.until(() -> !replies.isEmpty()));
        Intent reply = replies.get(0);
        JsonObject body = JsonParser.parseString(reply.getStringExtra(OdmService.DATA)).getAsJsonObject();
        assertTrue(body.toString(), body.has(wrapper));
        if (!"ErrorResp".equals(wrapper)) {
            assertEquals(1, reply.getIntExtra(OdmService.PROTOCOL_VERSION, 0));
        }
        return body.getAsJsonObject(wrapper);
    }
}
