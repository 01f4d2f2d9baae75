package se.pridatro.market.v2.com.sweb.requests.list.tiles;

import se.pridatro.market.v2.com.sweb.requests.ListResource;

/**
 * A user (a friend) in a user list.
 */
public class UserTile extends ListResource.Tile {
    public String userId;
    public String displayName;
    public String avatarUri;

    public UserTile() {
    }
}
