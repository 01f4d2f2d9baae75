package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.model.data.TileConfiguration;

/**
 * A user's comment on an app, shown as a tile.
 */
public class CommentTileData implements TileData {

    public TileConfiguration style;

    @Override
    public TileConfiguration style() {
        return style;
    }
}
