package se.pridatro.market.v2.com.sweb.requests.list.tiles;

import se.pridatro.market.v2.com.sweb.requests.ListResource;

/**
 * A web page shown inside the list.
 */
public class WebTile extends ListResource.Tile {
    public String uri;

    public WebTile() {
    }
}
