package se.pridatro.market.v2.gui.components.tiles;

import se.pridatro.market.v2.gui.Component;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.TileData;

/**
 * A view of one TileData.
 */
public interface Tile {
    /**
     * Shows what the source emits.
     */
    void applyTileSource(Source<TileData> source);

    /**
     * The view to put in a grid or carousel.
     */
    Component getComponent();
}
