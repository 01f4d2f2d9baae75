package se.pridatro.market.v2.model.data.tiles;

/**
 * An app known only by its id, e.g. from a deep link; the rest is fetched by whoever shows it.
 */
public class AppTileIdData extends AppTileData {

    public AppTileIdData(int appId) {
        this.appId = appId;
    }
}
