/*
 * Builds LaunchActivity under Robolectric and compares its tab pages, tiles, started intents and
 * toolbar menu with the backend's Catalogue. Loading is asynchronous, so each test first waits
 * with Host.until on a combined condition and then checks details. Paging is checked through the
 * List requests recorded on the backend's "cdn" endpoint. The views, count and startIndexes
 * helpers are also imported by DialogJobsTest and TileGridStatesTest.
 */
package se.pridatro.market.v2.gui;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import se.pridatro.backend.Catalogue;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.activitys.AppDetailActivity;
import se.pridatro.market.v2.gui.activitys.DeepLinkActivity;
import se.pridatro.market.v2.gui.activitys.LaunchActivity;
import se.pridatro.market.v2.gui.activitys.WebTileActivity;
import se.pridatro.market.v2.gui.activitys.purchase.WemSubscribeActivity;
import se.pridatro.market.v2.gui.components.tabs.ListTabPage;
import se.pridatro.market.v2.gui.components.tiles.AppTile;
import se.pridatro.market.v2.gui.components.tiles.ImageWithTitleTile;
import se.pridatro.market.v2.gui.components.tiles.SlidingBannerTile;
import se.pridatro.market.v2.gui.modules.AppDetailActivityModule.AppDetailActivityManager;
import se.pridatro.snakebyte.Host;
import se.pridatro.snakebyte.SnakeByteAppTile;
import se.pridatro.snakebyte.StandInApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start page of ./start: tabs, grids of the backend's lists, toolbar menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class StartPageTest {

    private final StandInApplication.Backend backend = StandInApplication.backend();
    private final Catalogue catalogue = backend.getCatalogue();

    @Before
    public void forgetEarlierRequests() {
        // startIndexes compares whole lists of recorded requests, so each test starts from this
        // reset.
        backend.reset();
    }

    @Test
    public void startPageShowsOneFilledGridPerTab() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(Arrays.asList(activity.getString(R.string.Start), activity.getString(R.string.Top), activity.getString(R.string.New)),
                texts(activity.findViewById(R.id.tabs)));
        List<ListTabPage> pages = views(activity.findViewById(R.id.pager), ListTabPage.class);
        List<String> top = titles("top-free");
        List<String> recent = titles("new");
        // Start holds one tile per banner and per carousel, and its SnakeByteAppTiles are the
        // carousels' apps: one per top-free app plus one per new app. The wait covers all three
        // pages at once.
        assertTrue(Host.until(() -> count(pages.get(0)) == catalogue.startPage.banners.size() + catalogue.startPage.carousels.size()
                && count(pages.get(1)) == top.size() && count(pages.get(2)) == recent.size()
                && views(pages.get(0), SnakeByteAppTile.class).size() == top.size() + recent.size()));

        // Start: banners as titled image tiles; the carousels' apps from the default factory.
        assertEquals(catalogue.startPage.banners.stream().map(b -> b.title).collect(Collectors.toList()),
                views(pages.get(0), ImageWithTitleTile.class).stream().flatMap(t -> texts(t).stream()).collect(Collectors.toList()));
        // The second sliding banner on Start holds as many app tiles as the new list has apps.
        assertEquals(recent.size(), views(views(pages.get(0), SlidingBannerTile.class).get(1), SnakeByteAppTile.class).size());
        // Top lists: the apps in the backend's order.
        for (int i = 1; i <= 2; i++) {
            List<String> shown = views(pages.get(i), AppTile.class).stream()
                    .map(t -> ((TextView) t.findViewById(R.id.title)).getText().toString()).collect(Collectors.toList());
            // Only tiles already laid out exist as views, so the shown titles are compared with
            // the start of the backend's list cut to the same length.
            assertEquals((i == 1 ? top : recent).subList(0, shown.size()), shown);
        }
        // Near its end a grid asks for the next page; no catalogue list fills one, so none adds tiles.
        assertTrue(Host.until(() -> Arrays.asList("start", "top-free", "new").stream()
                .allMatch(id -> startIndexes(id, 20).equals(Arrays.asList(0, 20)))));
        // Each list was requested at startIndex 0 and 20 with page size 20; the settle leaves time
        // for any further request, and the Top grid must still hold only the top-free apps.
        Host.settle(300);
        assertEquals(top.size(), count(pages.get(1)));
    }

    @Test
    public void tappingAnImageTileFollowsItsActionAndAnAppTileOpensItsDetail() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        List<ListTabPage> pages = views(activity.findViewById(R.id.pager), ListTabPage.class);
        // Two image tiles on Start and any tile on Top mean both pages have data to tap.
        assertTrue(Host.until(() -> views(pages.get(0), ImageWithTitleTile.class).size() == 2 && count(pages.get(1)) > 0));
        // The first banner's target is the club: the subscription screen.
        tap(pages.get(0), views(pages.get(0), ImageWithTitleTile.class).get(0));
        assertTrue(Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent club = shadowOf(activity).getNextStartedActivity(); // a link the system hands to DeepLinkActivity
        // The intent is implicit; resolving it through the package manager shows which activity
        // the system would pick.
        assertEquals(DeepLinkActivity.class.getName(), activity.getPackageManager().resolveActivity(club, 0).activityInfo.name);
        // Building DeepLinkActivity with that intent follows the link one step further, to
        // WemSubscribeActivity.
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, club).setup().get();
        assertTrue(Host.until(() -> shadowOf(link).peekNextStartedActivity() != null));
        assertEquals(WemSubscribeActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        Host.settle(1000); // image tiles take no tap for a second after one
        // The second banner's target is category 3.
        tap(pages.get(0), views(pages.get(0), ImageWithTitleTile.class).get(1));
        assertTrue(Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent category = shadowOf(activity).getNextStartedActivity();
        // The category target reopens LaunchActivity with a screenName extra of the form
        // "category/<id>".
        assertEquals(LaunchActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("category/3", category.getStringExtra("screenName"));

        tap(pages.get(1), views(pages.get(1), AppTile.class).get(0));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        AppDetailActivityManager.IntentWrapper app = new AppDetailActivityManager.IntentWrapper();
        // read is the counterpart of the write used to open app pages; the app carried must be the
        // first of top-free, the first tile on Top.
        app.read(detail);
        assertEquals(catalogue.topList("top-free").appIds.get(0).intValue(), app.app.get().appId);
    }

    @Test
    public void toolbarMenuIsTheZoneArrayWithVisibilityFromSubscription() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Nine items: About and cancel-subscription, then seven navigation entries. The wait also
        // needs the SubscriptionClubStatus request, since the cancel item's visibility follows the
        // subscription.
        assertTrue(Host.until(() -> menu.size() == 9
                && backend.getRecorded("sweb").stream().anyMatch(r -> "SubscriptionClubStatus".equals(r.name))));
        Host.settle(300);
        assertEquals(activity.getString(R.string.About), menu.getItem(0).getTitle().toString());
        assertEquals(activity.getString(R.string.cancel_subscription), menu.getItem(1).getTitle().toString());
        // Then the navigation menu of SnakeByteMenuFactory, in its order.
        List<String> navigation = new ArrayList<>();
        for (int i = 2; i < menu.size(); i++) {
            navigation.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList(R.string.Subscription_club, R.string.My_family, R.string.My_account, R.string.My_apps,
                R.string.Settings, R.string.Support, R.string.About).stream().map(activity::getString).collect(Collectors.toList()), navigation);
        // About is visible only when the intro_slide_images array has entries.
        assertEquals(activity.getResources().obtainTypedArray(R.array.intro_slide_images).length() > 0, menu.getItem(0).isVisible());
        assertFalse("not subscribed", menu.getItem(1).isVisible());
        assertTrue(menu.findItem(R.id.support).isVisible());
        // Support opens WebTileActivity, with the support page's list id taken from resources.
        activity.onOptionsItemSelected(menu.findItem(R.id.support));
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebTileActivity.class.getName(), support.getComponent().getClassName());
        assertEquals(activity.getString(R.string.menu_support_page), support.getStringExtra("listId"));

        // With the backend answering as paid, a rebuilt menu must show cancel-subscription;
        // finally restores the unpaid answer even if the wait fails.
        backend.setPaid(true);
        try {
            activity.invalidateOptionsMenu();
            assertTrue("subscribed", Host.until(() -> menu.size() == 9 && menu.findItem(R.id.cancel_subscription).isVisible()));
        } finally {
            backend.setPaid(false);
        }
    }

    /** Taps a tile of the page's grid as the user would. */
    private static void tap(View page, View tile) {
        GridView grid = views(page, GridView.class).get(0);
        // The position comes from the grid itself, so the grid's item listener gets the tile's
        // real position and id.
        int position = grid.getPositionForView(tile);
        grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
    }

    private List<String> titles(String listId) {
        // Titles of a catalogue list, in the list's order.
        return catalogue.topList(listId).appIds.stream().map(id -> catalogue.app(id).title).collect(Collectors.toList());
    }

    /**
     * Text of every TextView under root in depth-first order; for a banner tile this must be just
     * its title.
     */
    private static List<String> texts(View root) {
        return views(root, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    /** startIndex of each recorded List request of that list and page size. */
    static List<Integer> startIndexes(String listId, int entriesCount) {
        // Example: a grid paging top-free by 5 records startIndex 0, 5 and 10, giving [0, 5, 10].
        // Requests for other lists or sizes, or without a listId, are dropped.
        return StandInApplication.backend().getRecorded("cdn").stream().filter(r -> "List".equals(r.name))
                .map(r -> r.body.getAsJsonObject().getAsJsonObject("ListReq"))
                .filter(q -> q.has("listId") && listId.equals(q.get("listId").getAsString()) && q.get("entriesCount").getAsInt() == entriesCount)
                .map(q -> q.get("startIndex").getAsInt()).collect(Collectors.toList());
    }

    /** The tiles a page's grid holds; 0 before its first data. */
    static int count(View page) {
        List<GridView> grids = views(page, GridView.class);
        // Reads the adapter count, which includes items not yet laid out as views.
        return grids.isEmpty() || grids.get(0).getAdapter() == null ? 0 : grids.get(0).getAdapter().getCount();
    }

    /**
     * Depth first with the root first: the root is included when it matches, then each child
     * subtree in child order.
     */
    public static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
