package se.pridatro.market.v2.com.sweb.requests.list.tiles;

import java.util.List;

import se.pridatro.market.v2.com.sweb.requests.ListResource;

/**
 * A group of tiles shown together (a carousel); its displayConfig is the group's size.
 */
public class MultiTile extends ListResource.Tile {
    public List<ListResource.Tile> tile;

    public MultiTile() {
    }
}
