/*
 * Holds a web page tile: transform copies the page URI from a WebTile and derives the tile's size
 * from its display config.
 */
package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.com.sweb.requests.list.tiles.WebTile;
import se.pridatro.market.v2.model.data.TileConfiguration;

/**
 * A web page shown as a tile.
 */
public class HtmlTileData implements TileData {

    public String uri;

    public TileConfiguration style;

    public HtmlTileData() {
    }

    public static HtmlTileData transform(WebTile tile) {
        HtmlTileData data = new HtmlTileData();
        data.uri = tile.uri;
        // With null defaults, each size value the display config leaves unset falls back to one
        // cell.
        data.style = new TileConfiguration(null, tile.displayConfig);
        return data;
    }

    @Override
    public TileConfiguration style() {
        return style;
    }
}
