package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.model.data.TileConfiguration;
import se.pridatro.market.v2.model.data.TileListData;

/**
 * A group of tiles shown together in one place of a list, such as a sliding banner, with the
 * size the group takes.
 */
public class MultiTileData extends TileListData {

    public MultiTileData(TileConfiguration style) {
        this.style = style;
    }

    /**
     * For Gson, which reads a list through its no-argument constructor.
     */
    private MultiTileData() {
    }
}
