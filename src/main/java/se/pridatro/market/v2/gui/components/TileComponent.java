package se.pridatro.market.v2.gui.components;

import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
import se.pridatro.market.v2.gui.components.tiles.handler.TileClickListener;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.TileConfiguration;
import se.pridatro.market.v2.model.data.TileListData;

/**
 * A view that shows a list of tiles, each made by its TileFactory, and reports clicks on them.
 */
public interface TileComponent {
    void applyTileListSource(Source<TileListData> source);

    void setTileClickListener(TileClickListener tileClickListener);

    void setFactory(TileFactory tileFactory);

    void setRealTileConfiguration(TileConfiguration configuration);
}
