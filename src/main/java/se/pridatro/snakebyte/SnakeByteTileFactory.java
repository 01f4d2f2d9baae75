/*
 * Picks a tile view for each TileData, checking data types in a fixed order and, for app tiles,
 * comparing style width to height. createTile returns a new view, tileType returns a class for the
 * same data, and tileStyle passes the data's style through. The two selectors mostly agree but
 * differ in three cases: app tiles that fill a row together with the next tile, TileListData, and
 * full-width dynamic-height simple images. An unsupported type is logged and yields null, while a
 * null tileData throws NullPointerException at the log call.
 */
package se.pridatro.snakebyte;

import android.content.Context;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.FormFactor;
import se.pridatro.market.v2.gui.components.TileCarousel;
import se.pridatro.market.v2.gui.components.tiles.AppImageTile;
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
import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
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

public class SnakeByteTileFactory implements TileFactory {

    @Override
    public Tile createTile(Context context, TileData tileData, FormFactor formFactor, TileData nextTile) {
        if (tileData instanceof AppTileData) {
            // A width twice the height, such as 2 by 1, picks the promo-and-text tile. For app
            // tiles, style() must be non-null here.
            if (tileData.style().width == tileData.style().height * 2) {
                return new AppTileWithPromoAndText(context);
            } else if (tileData.style().width == tileData.style().height * 3 || (fillRow(tileData) && fillRow(nextTile))) {
                return new AppImageTile(context);
            } else {
                return new SnakeByteAppTile(context);
            }
        } else if (tileData instanceof HtmlTileData) {
            return new HtmlTile(context);
        } else if (tileData instanceof TileListData) {
            return new SlidingBannerTile(context);
        } else if (tileData instanceof ImageTileData && ((ImageTileData) tileData).title != null
                && !((ImageTileData) tileData).title.isEmpty()) {
            // Chosen only for image data with a non-empty title; untitled image data goes on to
            // the checks below.
            return new ImageWithTitleTile(context);
        } else if (tileData instanceof SimpleImageTileData) {
            // A width of Integer.MAX_VALUE marks a full-width tile, as fillRow also reads it. The
            // dynamic tile needs both that width and dynamic-height support; otherwise a plain
            // ImageTile is used.
            if (tileData.style() != null && tileData.style().isSupportingDynamicHeight
                    && tileData.style().width == Integer.MAX_VALUE) {
                return new ImageTileFullWidthDynamicHeight(context);
            } else {
                return new ImageTile(context);
            }
        } else if (tileData instanceof CategoryTileData) {
            return new CategoryTile(context);
        } else if (tileData instanceof SeparatorTileData) {
            return new SeparatorTile(context);
        } else if (tileData instanceof CommentTileData) {
            return new CommentTile(context);
        } else if (tileData instanceof UserTileData) {
            return new UserTile(context);
        } else {
            Logger.local().DEBUG.log("No tile support for: " + tileData.getClass().getCanonicalName());
        }
        return null;
    }

    private boolean fillRow(TileData tileData) {
        // A null next tile, as after the last tile, never fills the row.
        return tileData != null && tileData.style().width == Integer.MAX_VALUE;
    }

    @Override
    public Class<? extends Tile> tileType(Context context, TileData tileData, FormFactor formFactor) {
        if (tileData instanceof AppTileData) {
            if (tileData.style().width == tileData.style().height * 2) {
                return AppTileWithPromoAndText.class;
            } else if (tileData.style().width == tileData.style().height * 3) {
                return AppImageTile.class;
            } else {
                // Unlike createTile, this method does not know the next tile. A pair of full-row
                // app tiles therefore still maps here to SnakeByteAppTile.
                return SnakeByteAppTile.class;
            }
        } else if (tileData instanceof HtmlTileData) {
            return HtmlTile.class;
        } else if (tileData instanceof TileListData) {
            // Reports TileCarousel, while createTile builds a SlidingBannerTile for the same data.
            return TileCarousel.class;
        } else if (tileData instanceof ImageTileData && ((ImageTileData) tileData).title != null
                && !((ImageTileData) tileData).title.isEmpty()) {
            return ImageWithTitleTile.class;
        } else if (tileData instanceof SimpleImageTileData) {
            // Full-width dynamic-height images also map to ImageTile here.
            return ImageTile.class;
        } else if (tileData instanceof CategoryTileData) {
            return CategoryTile.class;
        } else if (tileData instanceof SeparatorTileData) {
            return SeparatorTile.class;
        } else if (tileData instanceof CommentTileData) {
            return CommentTile.class;
        } else if (tileData instanceof UserTileData) {
            return UserTile.class;
        } else {
            Logger.local().DEBUG.log("No tile support for: " + tileData.getClass().getCanonicalName());
        }

        return null;
    }

    @Override
    public TileConfiguration tileStyle(Context context, TileData tileData, FormFactor formFactor) {
        // The data's own style is used as is; context and form factor play no part.
        return tileData.style();
    }
}
