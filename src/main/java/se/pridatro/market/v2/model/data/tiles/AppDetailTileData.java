package se.pridatro.market.v2.model.data.tiles;

import java.util.List;

import se.pridatro.market.v2.com.sweb.requests.list.tiles.AppDetailTile;

/**
 * An app with what its own page needs beyond the tile: the download size, what the app needs
 * to run, its screenshots and the comments sent for it.
 */
public class AppDetailTileData extends AppTileData {

    /** Size of the download in bytes; null when unknown. */
    public Long fileSize;

    public AppDetailTile.PackageNeeds packageNeeds;

    public List<String> screenshotUris;

    /** Newest first. */
    public List<AppDetailTile.Comment> comments;

    public AppDetailTileData() {
    }

    public static AppDetailTileData transform(AppDetailTile tile) {
        AppDetailTileData data = new AppDetailTileData();
        data.fill(tile);
        data.fileSize = tile.fileSize;
        data.packageNeeds = tile.packageNeeds;
        data.screenshotUris = tile.screenshotUris;
        data.comments = tile.comments;
        return data;
    }
}
