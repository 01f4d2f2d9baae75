package se.pridatro.market.v2.model.data;

/**
 * What list of tiles to fetch, and which page of it. AppTileFetcher turns it into a list request
 * of the backend.
 */
public class ListTileRequestData {

    /** Tiles asked for per page unless set otherwise. */
    public static final int DEFAULT_ENTRIES_COUNT = 20;

    /** A named list, e.g. a top list's id. */
    public String listId;

    /** The user's own apps. */
    public boolean myApps;

    /** The user's paid apps. */
    public boolean myPaidApps;

    /** Search text. */
    public String query;

    /** One app id or package name; null asks for no particular app, "" leaves the ids out. */
    public String appId;

    /** A category; 0 or less means none. */
    public int categoryId;

    public String sortOrder;

    public String filter;

    /** Index of the first tile of the page. */
    public int offset;

    public int entriesCount = DEFAULT_ENTRIES_COUNT;

    public String cacheKey;

    /** The user's friends. */
    public boolean myFriends;

    /** The user id of a friend whose apps are asked for; null for none. */
    public String myFriendsApp;

    /** Public list with details. */
    public boolean extendResult;

    public ListTileRequestData() {
    }

    /**
     * Moves on to the following page.
     */
    public void nextPage() {
        offset += entriesCount;
    }
}
