package se.pridatro.market.v2.gui.components.tiles;

import se.pridatro.market.v2.model.data.tiles.TileData;

/**
 * A tile whose view can be reused for other data of the same kind.
 */
public interface TileRecycle {
    /**
     * Called before the view is reused.
     */
    void onRecycle();

    /**
     * Shows the data at once.
     */
    void applyTile(TileData tileData);
}
