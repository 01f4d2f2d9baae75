package se.pridatro.market.v2.model.data;

import java.util.ArrayList;

import se.pridatro.market.v2.model.data.tiles.TileData;

/**
 * An ordered list of tiles, such as one fetched list with its title and the total number of tiles
 * the server has for it. Being a TileData itself, a list can sit inside another list.
 * <p>
 * Gson writes it as a JSON array of its tiles (see {@link TileData.GsonAdapterFactory}); title,
 * total and style are not part of that form.
 */
public class TileListData extends ArrayList<TileData> implements TileData {

    public String title;

    public int totalNumberOfTiles;

    protected TileConfiguration style;

    public TileListData() {
    }

    public TileListData(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Appends the tiles of a following page to this list and takes over its total.
     */
    public TileListData merge(TileListData other) {
        addAll(other);
        totalNumberOfTiles = other.totalNumberOfTiles;
        return this;
    }

    @Override
    public TileConfiguration style() {
        return style;
    }
}
