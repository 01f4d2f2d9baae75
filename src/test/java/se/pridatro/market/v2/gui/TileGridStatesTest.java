/*
 * Hosts a bare ListTabPage in a plain AppCompatActivity, built fresh after a backend reset before
 * each test. Each test drives it with showList, given either a ListTileRequestData or a list id.
 * Results are read from the page's grid: count() for tiles, startIndexes() for recorded List
 * requests, and overlay() for the text shown over the grid.
 */
package se.pridatro.market.v2.gui;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import se.pridatro.backend.BackendServer;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.components.TileGridView;
import se.pridatro.market.v2.gui.components.tabs.ListTabPage;
import se.pridatro.market.v2.model.data.ListTileRequestData;
import se.pridatro.snakebyte.Host;
import se.pridatro.snakebyte.StandInApplication;

import static org.junit.Assert.*;
import static se.pridatro.market.v2.gui.StartPageTest.count;
import static se.pridatro.market.v2.gui.StartPageTest.startIndexes;
import static se.pridatro.market.v2.gui.StartPageTest.views;

/** A list page's TileGridView on the backend's lists: paging, empty and error states. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class TileGridStatesTest {

    private final BackendServer backend = StandInApplication.backend();
    private AppCompatActivity activity;
    private ListTabPage page;

    @Before
    public void showPage() {
        backend.reset();
        // The page is the activity's whole content, so its grid is attached and laid out as it is
        // in the app.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        page = new ListTabPage(activity);
        activity.setContentView(page);
    }

    @Test
    public void gridFetchesFurtherPagesNearItsEndUntilOneAddsNothing() {
        int size = backend.getCatalogue().topList("top-free").appIds.size();
        ListTileRequestData request = new ListTileRequestData();
        request.listId = "top-free";
        // Page size 5 instead of the start page's 20, so top-free takes several requests.
        request.entriesCount = 5;
        page.showList(request);

        assertTrue(Host.until(() -> count(page) == size));
        // Leaves time for further requests once all apps are in: there must be exactly three, at
        // 0, 5 and 10, and the tile count stays at the list size.
        Host.settle(500);
        assertEquals(Arrays.asList(0, 5, 10), startIndexes("top-free", 5));
        assertEquals(size, count(page));
    }

    @Test
    public void emptyListShowsNoAppsText() {
        ListTileRequestData request = new ListTileRequestData();
        // A query and no listId; no app matches, so the grid gets nothing to show.
        request.query = "no game is called this";
        page.showList(request);

        assertTrue(Host.until(() -> overlay().equals(activity.getString(R.string.No_apps_found))));
    }

    @Test
    public void backendNotAnsweringShowsErrorOverlay() throws Exception {
        // The port is kept so finally can start the backend again at the same address.
        int port = backend.getPort();
        backend.stop();
        try {
            page.showList("top-free");
            assertTrue(Host.until(() -> overlay().equals(activity.getString(R.string.Sorry_no_Internet_connectivity_detected___))));
            // No tiles appear while the backend is down.
            assertEquals(0, count(page));
        } finally {
            // Restarted on the same port so later tests find the backend where it was.
            backend.start("127.0.0.1", port);
        }
    }

    /** The text over the grid, "" when there is none. */
    private String overlay() {
        TileGridView grid = page.getTileGridView();
        // Only TextViews whose direct parent is the grid count, so text inside tiles is ignored;
        // returning "" rather than null keeps the equals calls in Host.until from throwing.
        return views(grid, TextView.class).stream().filter(t -> t.getParent() == grid).map(t -> t.getText().toString()).findFirst().orElse("");
    }
}
