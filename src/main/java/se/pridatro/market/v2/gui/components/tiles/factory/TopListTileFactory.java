package se.pridatro.market.v2.gui.components.tiles.factory;

import android.content.Context;

import se.pridatro.market.v2.gui.FormFactor;
import se.pridatro.market.v2.gui.components.TileCarousel;
import se.pridatro.market.v2.gui.components.tiles.AppTile;
import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.model.data.TileListData;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;

/**
 * Tiles of a top list: every app is a plain AppTile whatever its size, a list inside the list is a
 * TileCarousel; other data gets the tiles DefaultTileFactory gives.
 */
public class TopListTileFactory extends DefaultTileFactory {

    public TopListTileFactory() {
    }

    @Override
    public Tile createTile(final Context context, final TileData data, final FormFactor formFactor, final TileData nextTileData) {
        if (data instanceof AppTileData) {
            return new AppTile(context);
        }
        if (data instanceof TileListData) {
            return new TileCarousel(context);
        }
        return super.createTile(context, data, formFactor, nextTileData);
    }

    @Override
    public Class<? extends Tile> tileType(final Context context, final TileData data, final FormFactor formFactor) {
        if (data instanceof AppTileData) {
            return AppTile.class;
        }
        if (data instanceof TileListData) {
            return TileCarousel.class;
        }
        return super.tileType(context, data, formFactor);
    }
}
