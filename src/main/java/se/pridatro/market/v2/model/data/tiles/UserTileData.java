/*
 * Turns a UserTile into tile data: transform copies the user's id, name and avatar URI as they
 * come, and derives the tile's size from its display config.
 */
package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.com.sweb.requests.list.tiles.UserTile;
import se.pridatro.market.v2.model.data.TileConfiguration;

/**
 * A user (a friend) as a tile.
 */
public class UserTileData implements TileData {

    public String userId;

    public String displayName;

    public String avatarUri;

    public TileConfiguration style;

    public UserTileData() {
    }

    public static UserTileData transform(UserTile tile) {
        UserTileData data = new UserTileData();
        data.userId = tile.userId;
        data.displayName = tile.displayName;
        data.avatarUri = tile.avatarUri;
        // With no defaults, a null display config gives a 1x1 tile without dynamic height.
        data.style = new TileConfiguration(null, tile.displayConfig);
        return data;
    }

    @Override
    public TileConfiguration style() {
        return style;
    }
}
