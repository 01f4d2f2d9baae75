/*
 * Holds one image URI and the tile's size; ImageTileData extends it, and its transform fills both.
 */
package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.model.data.TileConfiguration;

/**
 * A tile that shows one image.
 */
public class SimpleImageTileData implements TileData {

    public String uri;

    public TileConfiguration style;

    @Override
    public TileConfiguration style() {
        return style;
    }
}
