package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.model.data.TileConfiguration;

/**
 * A line that separates groups of tiles.
 */
public class SeparatorTileData implements TileData {

    public TileConfiguration style;

    @Override
    public TileConfiguration style() {
        return style;
    }
}
