package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.com.sweb.requests.list.tiles.ImageTile;
import se.pridatro.market.v2.model.data.TileConfiguration;
import se.pridatro.market.v2.services.deeplinking.UriBuilder;

/**
 * An image (banner) with an optional title that leads somewhere in the store when clicked.
 */
public class ImageTileData extends SimpleImageTileData {

    public String title;

    /** The deep link (appstore://...) a click opens. */
    public String actionUri;

    public ImageTileData() {
    }

    public static ImageTileData transform(ImageTile tile) {
        ImageTileData data = new ImageTileData();
        data.uri = tile.imgUri;
        data.title = tile.title;
        data.actionUri = new UriBuilder().set(tile.targetType, tile.targetId, tile.targetName, tile.targetUri).toString();
        data.style = new TileConfiguration(null, tile.displayConfig);
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + uri + ", " + title + ", " + actionUri + ")";
    }
}
