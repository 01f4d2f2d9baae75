package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.com.sweb.requests.list.tiles.AppDetailTile;

/**
 * An app with what its own page needs beyond the tile: the download size and what the app needs
 * to run.
 */
public class AppDetailTileData extends AppTileData {

    /** Size of the download in bytes; null when unknown. */
    public Long fileSize;

    public AppDetailTile.PackageNeeds packageNeeds;

    public AppDetailTileData() {
    }

    public static AppDetailTileData transform(AppDetailTile tile) {
        AppDetailTileData data = new AppDetailTileData();
        data.fill(tile);
        data.fileSize = tile.fileSize;
        data.packageNeeds = tile.packageNeeds;
        return data;
    }
}
