package se.pridatro.market.v2.deeplinking;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import se.pridatro.backend.BackendServer;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.StartPageTest;
import se.pridatro.market.v2.gui.activitys.*;
import se.pridatro.market.v2.gui.activitys.purchase.WemSubscribeActivity;
import se.pridatro.market.v2.gui.components.tiles.UserTile;
import se.pridatro.market.v2.gui.modules.AppDetailActivityModule.AppDetailActivityManager;
import se.pridatro.market.v2.gui.modules.WemSubscribeActivityModule;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.services.deeplinking.UriParser;
import se.pridatro.snakebyte.Host;
import se.pridatro.snakebyte.StandInApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** appstore:// links through UriParser (and DeepLinkActivity) to the screens they name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class DeepLinkTest {

    private final BackendServer backend = StandInApplication.backend();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierRequests() {
        // Clearing earlier requests means getRecorded only sees what the current test caused.
        backend.reset();
    }

    @Test
    public void everyAuthorityOpensItsScreenWithTheLinksData() {
        // The detail intent is read back through the screen's own IntentWrapper, so the test
        // checks the same fields the activity reads.
        AppDetailActivityManager.IntentWrapper detail = new AppDetailActivityManager.IntentWrapper();
        detail.read(assertScreen("appstore://app?id=101", AppDetailActivity.class, null, null));
        assertEquals(101, detail.app.get().appId);
        // The app and download links both open AppDetailActivity; only download sets installApp.
        assertFalse(detail.installApp.get());
        AppDetailActivityManager.IntentWrapper download = new AppDetailActivityManager.IntentWrapper();
        download.read(assertScreen("appstore://download?id=102", AppDetailActivity.class, null, null));
        assertEquals(102, download.app.get().appId);
        assertTrue(download.installApp.get());
        // The start page's lists, by screenName.
        assertScreen("appstore://startpage/top-free", LaunchActivity.class, "screenName", "top-free");
        // Query-style links build screenName as authority/id, so toplist?id=top-free gives
        // "toplist/top-free", while the startpage path form above gives just "top-free".
        assertScreen("appstore://toplist?id=top-free", LaunchActivity.class, "screenName", "toplist/top-free");
        assertScreen("appstore://category?id=games", LaunchActivity.class, "screenName", "category/games");
        assertScreen("appstore://search?query=snake", LaunchActivity.class, "screenName", "search/snake");
        assertScreen("appstore://myapps", LaunchActivity.class, "screenName", "myapps");
        assertScreen("appstore://myfriend", LaunchActivity.class, "screenName", "myfriend");
        assertScreen("appstore://myfriendsapps?id=u-1002", LaunchActivity.class, "screenName", "myfriendsapps/u-1002");
        // The login link puts its token into loginWith rather than screenName.
        assertScreen("appstore://login?token=abc", LaunchActivity.class, "loginWith", "abc");
        // The other screens.
        WemSubscribeActivityModule.IntentWrapper club = new WemSubscribeActivityModule.IntentWrapper(null);
        club.read(assertScreen("appstore://club", WemSubscribeActivity.class, null, null));
        // The club link carries the first club of the backend's catalogue.
        assertEquals(backend.getCatalogue().clubs.get(0).club, club.subscriptionClubData.get().club);
        assertScreen("appstore://settings", SettingsActivity.class, null, null);
        assertScreen("appstore://about", DebugActivity.class, null, null);
        // The id here is a whole URL and must reach listId unchanged.
        assertScreen("appstore://internalweb?id=http://example.com/page", WebTileActivity.class, "listId", "http://example.com/page");
        assertScreen("appstore://iap?itemId=gold&callback=game://paid", IAPActivity.class, "itemId", "gold");
        // The link is opened again because assertScreen checks only one extra, and the callback
        // extra must survive as well.
        assertEquals("game://paid", open("appstore://iap?itemId=gold&callback=game://paid").getStringExtra("callback"));
        // The uri authority names no app screen; it yields a plain ACTION_VIEW intent whose data
        // is the id URL.
        Intent view = open("appstore://uri?id=http://example.com/x");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/x"), view.getData());
    }

    @Test
    public void anIdThatIsNoAppNumberOpensTheDetailScreenByName() {
        // An empty id, and 99999999999, which lies beyond int range, both fail as app numbers, yet
        // each link must still open AppDetailActivity.
        for (String link : new String[]{"appstore://download?id=", "appstore://download?id=99999999999", "appstore://app?id=99999999999"}) {
            AppDetailActivityManager.IntentWrapper detail = new AppDetailActivityManager.IntentWrapper();
            detail.read(assertScreen(link, AppDetailActivity.class, null, null));
            // The raw id becomes appPackageName, and the link is the assertion message, so a
            // failure shows which of the three links broke.
            assertEquals(link, Uri.parse(link).getQueryParameter("id"), detail.appPackageName.get());
        }
    }

    @Test
    public void unknownAuthorityOpensNothingAndIsLogged() {
        // An unknown authority completes without emitting anything, so open returns null.
        assertNull(open("appstore://nosuchscreen?id=1"));
        // ShadowLog keeps android.util.Log calls; any UriParser message containing the full link
        // is enough.
        assertTrue(ShadowLog.getLogsForTag("UriParser").stream().anyMatch(l -> l.msg.contains("appstore://nosuchscreen")));
    }

    @Test
    public void loginLinkSignsTheUserIn() {
        // Setting up LaunchActivity with the login intent begins the sign-in, which shows as a
        // SocialConnect request recorded under sweb.
        Robolectric.buildActivity(LaunchActivity.class, login("u-1002")).setup();
        assertTrue(Host.until(() -> backend.getRecorded("sweb").stream().anyMatch(r -> "SocialConnect".equals(r.name))));
        // The app's session is now the user's.
        assertTrue(Host.until(() -> sessionOfTheApp().contains("\"userId\":\"u-1002\"")
                && sessionOfTheApp().contains("\"signedIn\":true")));
    }

    @Test
    public void aSignedInUsersFriendsAreTilesThatOpenTheFriendsApps() {
        // Signs in as u-1001 first and waits for the backend session to show it, because the
        // friends listed below are those of u-1001.
        Robolectric.buildActivity(LaunchActivity.class, login("u-1001")).setup();
        assertTrue(Host.until(() -> sessionOfTheApp().contains("\"userId\":\"u-1001\"")));
        // A second LaunchActivity, opened on the myfriend link, is the one whose pager shows the
        // friend tiles.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, open("appstore://myfriend")).setup().get();
        View pager = activity.findViewById(R.id.pager);
        List<String> friends = backend.getCatalogue().friends.get("u-1001");
        // The expected titles are the catalogue display names in the backend's friends order, so
        // the tiles must keep that order.
        List<String> names = friends.stream().map(id -> backend.getCatalogue().user(id).displayName).collect(Collectors.toList());
        assertTrue(Host.until(() -> StartPageTest.views(pager, UserTile.class).stream()
                .map(t -> ((TextView) t.findViewById(R.id.title)).getText().toString()).collect(Collectors.toList()).equals(names)));
        UserTile friend = StartPageTest.views(pager, UserTile.class).get(0);
        GridView grid = (GridView) friend.getParent();
        // performItemClick calls the grid's item click listener with the tile's position, the same
        // path a tap on the grid takes.
        grid.performItemClick(friend, grid.getPositionForView(friend), 0);
        assertTrue(Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent apps = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), apps.getComponent().getClassName());
        // The started intent is another LaunchActivity; running it should send a List request
        // whose body names the first friend's userId.
        Robolectric.buildActivity(LaunchActivity.class, apps).setup();
        assertTrue(Host.until(() -> backend.getRecorded("sweb").stream().anyMatch(r -> "List".equals(r.name)
                && r.body.toString().contains("\"userId\":\"" + friends.get(0) + "\""))));
    }

    /** The login link, signed by the partner, for a catalogue user. */
    private Intent login(String user) {
        return open("appstore://login?token=" + Host.loginToken(user));
    }

    /** The stand-in's Session answer for the session the app holds. */
    private String sessionOfTheApp() {
        try {
            // Posts an empty SessionReq to the Session endpoint, with the app's own session id in
            // the session header, so the answer describes the app's session.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + backend.getHostAndPort() + "/api/sweb/Session").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty(BackendServer.SESSION_HEADER, new SwebConfiguration(app).getSessionId());
            c.getOutputStream().write("{\"SessionReq\":{}}".getBytes(StandardCharsets.UTF_8));
            // The \A delimiter makes Scanner return the whole response body as one token.
            return new Scanner(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).useDelimiter("\\A").next();
        } catch (IOException e) {
            // The exception is wrapped as unchecked so callers, including the Host.until
            // conditions, need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void systemViewIntentOnDeepLinkActivityStartsTheDetailScreen() {
        // The intent the system would deliver for the link: ACTION_VIEW with the link as its data.
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("appstore://app?id=101"))).setup().get();
        assertTrue(Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), started.getComponent().getClassName());
        AppDetailActivityManager.IntentWrapper detail = new AppDetailActivityManager.IntentWrapper();
        detail.read(started);
        assertEquals(101, detail.app.get().appId);
        // DeepLinkActivity only forwards the link; after starting the detail screen it finishes
        // itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iapLinkReportsTheBillingAnswerToTheCallback() {
        // The activity answers at once by starting ACTION_VIEW on the callback URI with itemId and
        // result appended; here result is unpaid.
        IAPActivity activity = Robolectric.buildActivity(IAPActivity.class, open("appstore://iap?itemId=gold&callback=game://paid")).setup().get();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, answer.getAction());
        assertEquals(Uri.parse("game://paid?itemId=gold&result=unpaid"), answer.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutInTheMenuOpensTheZonesIntroSlides() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Calling onOptionsItemSelected with the toolbar's about item acts as the menu tap.
        launch.onOptionsItemSelected(((Toolbar) launch.findViewById(R.id.toolbar)).getMenu().findItem(R.id.about));
        Intent intro = shadowOf(launch).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // The intro pager must hold one page for each image in intro_slide_images.
        assertEquals(activity.getResources().obtainTypedArray(R.array.intro_slide_images).length(),
                ((ViewPager) activity.findViewById(R.id.intro_pager)).getAdapter().getCount());
    }

    /**
     * Each assertion uses the link as its message; key may be null to skip the extra check, and
     * the intent is returned so callers can read more from it.
     */
    private Intent assertScreen(String link, Class<?> screen, String key, String value) {
        Intent intent = open(link);
        assertNotNull(link, intent);
        assertEquals(link, screen.getName(), intent.getComponent().getClassName());
        if (key != null) {
            assertEquals(link, value, intent.getStringExtra(key));
        }
        return intent;
    }

    /** The intent the link opens, or null when it opens none. */
    private Intent open(String link) {
        List<Intent> intents = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        List<Throwable> errors = new ArrayList<>();
        // The subscriber fills the list, the error list and the done flag, so the wait below can
        // end on completion or on the first error.
        new UriParser().parseUri(app, link, null).subscribe(intents::add, errors::add, () -> done.set(true));
        // A link that neither completes nor fails within Host.until's wait fails here, with the
        // link as the message.
        assertTrue(link, Host.until(() -> done.get() || !errors.isEmpty()));
        if (!errors.isEmpty()) {
            // The parser's error is rethrown as the cause, with the link as the message.
            throw new AssertionError(link, errors.get(0));
        }
        // Only the first emitted intent is returned; any later ones are ignored.
        return intents.isEmpty() ? null : intents.get(0);
    }
}
