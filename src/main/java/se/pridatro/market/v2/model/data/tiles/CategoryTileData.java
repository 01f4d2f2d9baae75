package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.model.data.TileConfiguration;

/**
 * A category of apps, shown with its name and icon.
 */
public class CategoryTileData implements TileData {

    public String name;

    public String iconUri;

    public TileConfiguration style;

    @Override
    public TileConfiguration style() {
        return style;
    }
}
