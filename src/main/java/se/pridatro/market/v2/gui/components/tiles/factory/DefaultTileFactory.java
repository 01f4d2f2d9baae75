/*
 * Maps each TileData subtype to the tile view that renders it. createTile builds the view,
 * tileType reports a class for the same data, and tileStyle returns the data's own style. Checks
 * run in a fixed order and the first match wins. So an ImageTileData with a non-empty title is
 * matched before the SimpleImageTileData check is reached. Unknown types are logged at debug level
 * and yield null, so callers must handle a missing tile.
 */
package se.pridatro.market.v2.gui.components.tiles.factory;

import android.content.Context;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.FormFactor;
import se.pridatro.market.v2.gui.components.TileCarousel;
import se.pridatro.market.v2.gui.components.tiles.AppImageTile;
import se.pridatro.market.v2.gui.components.tiles.AppTile;
import se.pridatro.market.v2.gui.components.tiles.AppTileWithPromoAndText;
import se.pridatro.market.v2.gui.components.tiles.CategoryTile;
import se.pridatro.market.v2.gui.components.tiles.CommentTile;
import se.pridatro.market.v2.gui.components.tiles.HtmlTile;
import se.pridatro.market.v2.gui.components.tiles.ImageTile;
import se.pridatro.market.v2.gui.components.tiles.ImageTileFullWidthDynamicHeight;
import se.pridatro.market.v2.gui.components.tiles.ImageWithTitleTile;
import se.pridatro.market.v2.gui.components.tiles.SeparatorTile;
import se.pridatro.market.v2.gui.components.tiles.SlidingBannerTile;
import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.gui.components.tiles.UserTile;
import se.pridatro.market.v2.model.data.TileConfiguration;
import se.pridatro.market.v2.model.data.TileListData;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.model.data.tiles.CategoryTileData;
import se.pridatro.market.v2.model.data.tiles.CommentTileData;
import se.pridatro.market.v2.model.data.tiles.HtmlTileData;
import se.pridatro.market.v2.model.data.tiles.ImageTileData;
import se.pridatro.market.v2.model.data.tiles.SeparatorTileData;
import se.pridatro.market.v2.model.data.tiles.SimpleImageTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.data.tiles.UserTileData;

public class DefaultTileFactory implements TileFactory {
	@Override
	public Tile createTile(final Context context, final TileData data, final FormFactor formFactor, final TileData nextTileData) {
		if(data instanceof AppTileData){
			// A width exactly twice the height picks the promo layout, for example width 4 and
			// height 2; this check runs before the 3:1 and full-row cases.
			if(data.style().width == 2*data.style().height){
				return new AppTileWithPromoAndText(context); //TODO: move this at a better place?
			}
			// && binds tighter than ||, so this means either width == 3*height, or both this tile
			// and the next span the full row; for example width 6 and height 2 gives AppImageTile.
			if(data.style().width == 3*data.style().height || fillRow(data) && fillRow(nextTileData)){
				return new AppImageTile(context); //TODO: move this at a better place?
			}
			return new AppTile(context);
		}
		if(data instanceof HtmlTileData){
			return new HtmlTile(context);
		}
		// For this case tileType returns TileCarousel.class rather than SlidingBannerTile.class.
		if(data instanceof TileListData){
			return new SlidingBannerTile(context);
		}
		if(data instanceof ImageTileData && ((ImageTileData) data).title != null && !((ImageTileData) data).title.isEmpty()){
			return new ImageWithTitleTile(context);
		}
		if(data instanceof SimpleImageTileData){
			// The style is null-checked here; a full-row width (Integer.MAX_VALUE) that supports
			// dynamic height gets ImageTileFullWidthDynamicHeight, and any other image gets a
			// plain ImageTile.
			if (data.style() != null && data.style().isSupportingDynamicHeight && data.style().width == Integer.MAX_VALUE) {
				return new ImageTileFullWidthDynamicHeight(context);
			}

			return new ImageTile(context);
		}
		if(data instanceof CategoryTileData){
			return new CategoryTile(context);
		}
		if(data instanceof SeparatorTileData){
			return new SeparatorTile(context);
		}
		if(data instanceof CommentTileData){
			return new CommentTile(context);
		}
		if(data instanceof UserTileData){
			return new UserTile(context);
		}
		// data.getClass() throws NullPointerException for null data, so null is not a supported
		// input here.
		Logger.local().DEBUG.log("No tile support for: " + data.getClass().getCanonicalName());
		return null;
	}

	/**
	 * A missing next tile (null, as after the last tile) never fills the row; a width of
	 * Integer.MAX_VALUE marks a tile spanning the full row.
	 */
	private boolean fillRow(final TileData tileData){
		return tileData != null && tileData.style().width == Integer.MAX_VALUE;
	}

	@Override
	public Class<? extends Tile> tileType(final Context context, final TileData data, final FormFactor formFactor) {
		// tileType has no next tile to look at, so its app-tile choice skips the full-row pair
		// case used by createTile, and image tiles are never reported as
		// ImageTileFullWidthDynamicHeight.
		if(data instanceof AppTileData){
			if(data.style().width == 2*data.style().height){
				return AppTileWithPromoAndText.class; //TODO: move this at a better place?
			}
			if(data.style().width == 3*data.style().height){
				return AppImageTile.class; //TODO: move this at a better place?
			}
			return AppTile.class;
		}
		if(data instanceof HtmlTileData){
			return HtmlTile.class;
		}
		if(data instanceof TileListData){
			return TileCarousel.class;
		}
		if(data instanceof ImageTileData && ((ImageTileData) data).title != null && !((ImageTileData) data).title.isEmpty()){
			return ImageWithTitleTile.class;
		}
		if(data instanceof SimpleImageTileData){
			return ImageTile.class;
		}
		if(data instanceof CategoryTileData){
			return CategoryTile.class;
		}
		if(data instanceof SeparatorTileData){
			return SeparatorTile.class;
		}
		if(data instanceof CommentTileData){
			return CommentTile.class;
		}
		if(data instanceof UserTileData){
			return UserTile.class;
		}
		Logger.local().DEBUG.log("No tile support for: " + data.getClass().getCanonicalName());
		return null;
	}

	@Override
	public TileConfiguration tileStyle(final Context context, final TileData data, final FormFactor formFactor) {
		// Context and form factor are ignored; the configuration comes straight from the data.
		return data.style();
	}
}
