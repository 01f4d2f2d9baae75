/*
 * Contract for turning tile data into views: tileType names a tile class for a datum, createTile
 * builds an instance and also receives the following tile's data for layout choices, and tileStyle
 * supplies the layout configuration.
 */
package se.pridatro.market.v2.gui.components.tiles.factory;

import android.content.Context;

import se.pridatro.market.v2.gui.FormFactor;
import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.model.data.TileConfiguration;
import se.pridatro.market.v2.model.data.tiles.TileData;

public interface TileFactory {
	Class<? extends Tile> tileType(final Context context, final TileData data, final FormFactor formFactor);
	Tile createTile(final Context context, final TileData data,  final FormFactor formFactor, final TileData nextTileData);
	TileConfiguration tileStyle(final Context context, final TileData data, final FormFactor formFactor);
}
