package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.com.sweb.requests.list.tiles.AppTile;
import se.pridatro.market.v2.model.data.TileConfiguration;

/**
 * An app of the store as a tile: ids, title, images, category and price.
 */
public class AppTileData implements TileData {

    public int appId;

    public String packageName;

    public String title;

    public String iconUri;

    public String promoUri;

    public String parentCategoryName;

    /** Price in the store's currency; 0 = free. */
    public double price;

    public String priceDisplayString;

    public TileConfiguration style;

    public AppTileData() {
    }

    public static AppTileData transform(AppTile tile) {
        AppTileData data = new AppTileData();
        data.fill(tile);
        return data;
    }

    /**
     * Copies the fields of a list answer's app tile; a missing app id or price becomes 0.
     */
    protected void fill(AppTile tile) {
        appId = tile.appId != null ? tile.appId : 0;
        packageName = tile.packageName;
        title = tile.title;
        iconUri = tile.iconUri;
        promoUri = tile.promoUri;
        parentCategoryName = tile.parentCategoryName;
        price = tile.price != null ? tile.price : 0;
        priceDisplayString = tile.priceDisplayString;
        style = new TileConfiguration(null, tile.displayConfig);
    }

    @Override
    public TileConfiguration style() {
        return style;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + appId + ", " + packageName + ", " + title + ")";
    }
}
