package se.pridatro.market.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.exceptions.SwebServerException;
import se.pridatro.market.v2.com.sweb.requests.*;
import se.pridatro.market.v2.gui.activitys.LaunchActivity;
import se.pridatro.market.v2.model.ErrorHandler;
import se.pridatro.market.v2.model.data.*;
import se.pridatro.market.v2.model.data.tiles.*;
import se.pridatro.market.v2.model.errorhandler.*;
import se.pridatro.market.v2.model.errorhandler.gui.*;
import se.pridatro.market.v2.model.sources.*;
import se.pridatro.market.v2.services.account.*;
import se.pridatro.snakebyte.Host;
import se.pridatro.snakebyte.StandInApplication;

import static org.junit.Assert.*;
import static se.pridatro.market.v2.model.sources.SessionSource.SessionMode.READ_OR_CREATE_USER;

/** The data layer's jobs from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class DataLayerJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void storeConfigIsFetchedOnceAndKeptForLaterSubscribers() {
        int before = requests("sweb", "StoreConfig").size();
        StoreConfigData fetched = new StoreConfigSource(app).setForceFetch(true)
                .asSource(new EmptyHandler()).asObservable().blockingFirst().get();
        StoreConfigSource later = new StoreConfigSource(app);
        assertSame(fetched, later.asSource(new EmptyHandler()).asObservable().blockingFirst().get());
        assertSame(fetched, later.asSource(new EmptyHandler()).asObservable().blockingFirst().get());
        assertEquals(before + 1, requests("sweb", "StoreConfig").size());
    }

    @Test
    public void listRequestsPageThroughATopListACategoryAndAQuery() {
        ListTileRequestData top = new ListTileRequestData();
        top.listId = "top-free";
        top.entriesCount = 5;
        TileListData topFree = twoPages(top);
        assertEquals(Arrays.asList(101, 104, 108, 112, 103, 110, 106, 109), ids(topFree));
        assertEquals(8, topFree.totalNumberOfTiles);
        assertTrue(((AppTileData) topFree.get(0)).iconUri.endsWith("?w=192"));

        ListTileRequestData category = new ListTileRequestData();
        category.categoryId = 3;
        category.entriesCount = 2;
        assertEquals(Arrays.asList(107, 108, 109), ids(twoPages(category)));

        ListTileRequestData query = new ListTileRequestData();
        query.query = "puzzle";
        query.extendResult = true;
        query.entriesCount = 2;
        assertEquals(Arrays.asList(104, 105, 106), ids(twoPages(query)));

        List<String> pages = new ArrayList<>();
        for (JsonObject req : requests("cdn", "List")) {
            pages.add(req.get("mode").getAsString() + " " + req.get("startIndex") + "+" + req.get("entriesCount"));
        }
        assertEquals(Arrays.asList("PUBLIC 0+5", "PUBLIC 5+5", "PUBLIC 0+2", "PUBLIC 2+2", "PUBLIC_EXTEND 0+2", "PUBLIC_EXTEND 2+2"),
                pages.subList(pages.size() - 6, pages.size()));
    }

    @Test
    public void ownAppsAnswerWithoutATileListIsAnEmptyList() throws Exception {
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> {
            byte[] answer = "{\"ListResp\":{\"title\":\"My apps\"}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        bare.start();
        SettingSource settings = new SettingSource(app);
        String host = settings.getBlockingValue(SettingSource.Setting.NETWORK_HOST);
        settings.putBlockingValue(SettingSource.Setting.NETWORK_HOST, "127.0.0.1:" + bare.getAddress().getPort());
        try {
            ListTileRequestData mine = new ListTileRequestData();
            mine.myApps = true;
            TileListData tiles = new AppTileSource(app).asSource(mine, new EmptyHandler()).asObservable().blockingFirst().get();
            assertEquals(Arrays.asList(0, 0), Arrays.asList(tiles.size(), tiles.totalNumberOfTiles));
        } finally {
            settings.putBlockingValue(SettingSource.Setting.NETWORK_HOST, host);
            bare.stop(0);
        }
    }

    @Test
    public void aSessionIsCreatedOnceAndReusedAndAccountInfoComesBackForIt() {
        new PersistentAccountInfo(app).clear(app);
        int before = requests("sweb", "Session").size();
        SessionSource sessions = new SessionSource(app);
        String session = sessions.asSource(READ_OR_CREATE_USER, new EmptyHandler()).asObservable().blockingFirst().get();
        assertNotNull(session);
        assertNotNull(new AccountService(app).getUserId());
        assertEquals(session, sessions.asSource(READ_OR_CREATE_USER, new EmptyHandler()).asObservable().blockingFirst().get());
        assertEquals(before + 1, requests("sweb", "Session").size());

        assertNotNull(new ServiceProvider().performRequest(AccountInfoResource.class, new AccountInfoResource.AccountInfoReq(),
                new EmptyHandler(), new SwebConfiguration(app)).blockingFirst().accountInfos);
        assertEquals(session, StandInApplication.backend().getRecorded("sweb").stream()
                .filter(r -> "AccountInfo".equals(r.name)).reduce((a, b) -> b).get().session);
    }

    @Test
    public void emptyHandlerGivesUpAtOnceAndSilentRetryTriesNTimesMoreWithoutATrace() {
        assertFailsAfter(new EmptyHandler(), "missing-empty", 1);
        assertFailsAfter(new SilentRetry(2), "missing-retry", 3);

        // The list fetcher counts the failures of its nested retries as one request's.
        ListTileRequestData request = new ListTileRequestData();
        request.listId = "missing-tiles";
        assertFalse(new AppTileSource(app).asSource(request, new SilentRetry(2)).asObservable().blockingFirst().isSuccess());
        assertEquals(3, listRequests("cdn", "missing-tiles"));

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void blockingActionErrorHandlerShowsADialogAndGivesUpWhenItIsDismissed() {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        failing(new BlockingActionErrorHandler(activity), "missing-blocking").subscribe(x -> { }, failure::set);

        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Something_went_wrong_Try_again_later),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Host.settle(200);
        assertNull("waits for the user", failure.get());
        dialog.dismiss();
        assertTrue(Host.until(() -> failure.get() instanceof SwebServerException));
        assertEquals(1, listRequests("sweb", "missing-blocking"));
    }

    @Test
    public void subComponentErrorHandlerShowsASnackbarOverTheScreenAndGivesUpAtOnce() {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        failing(new SubComponentErrorHandler(activity), "missing-sub").subscribe(x -> { }, failure::set);

        assertTrue(Host.until(() -> failure.get() != null));
        String message = activity.getString(R.string.Something_went_wrong_Try_again_later);
        assertTrue(Host.until(() -> {
            TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
            return snackbar != null && message.equals(snackbar.getText().toString());
        }));
        assertEquals(1, listRequests("sweb", "missing-sub"));
    }

    private TileListData twoPages(ListTileRequestData request) {
        TileSource source = new AppTileSource(app).asSource(request, new EmptyHandler());
        assertEquals(request.entriesCount, source.asObservable().blockingFirst().get().size());
        return source.nextPage().blockingFirst().get();
    }

    private static List<Integer> ids(TileListData tiles) {
        return tiles.stream().map(tile -> ((AppTileData) tile).appId).collect(Collectors.toList());
    }

    private Observable<ListResource.ListResp> failing(ErrorHandler handler, String listId) {
        ListResource.ListReq request = new ListResource.ListReq(ListResource.Mode.PUBLIC);
        request.listId = listId;
        return new ServiceProvider().performRequest(ListResource.class, request, handler, new SwebConfiguration(app))
                .subscribeOn(Schedulers.io());
    }

    private void assertFailsAfter(ErrorHandler handler, String listId, int attempts) {
        try {
            failing(handler, listId).blockingFirst();
            fail("the stand-in has no list " + listId);
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e), e.getCause() instanceof SwebServerException);
        }
        assertEquals(attempts, listRequests("sweb", listId));
    }

    /** The unwrapped {"NameReq": {...}} bodies the stand-in recorded of one kind and resource. */
    private static List<JsonObject> requests(String kind, String name) {
        return StandInApplication.backend().getRecorded(kind).stream().filter(r -> name.equals(r.name))
                .map(r -> r.body.getAsJsonObject().getAsJsonObject(name + "Req")).collect(Collectors.toList());
    }

    private static long listRequests(String kind, String listId) {
        return requests(kind, "List").stream().filter(req -> req.has("listId") && listId.equals(req.get("listId").getAsString())).count();
    }
}
