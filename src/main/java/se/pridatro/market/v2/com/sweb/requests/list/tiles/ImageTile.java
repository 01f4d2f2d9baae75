package se.pridatro.market.v2.com.sweb.requests.list.tiles;

import se.pridatro.market.v2.com.sweb.requests.ListResource;
import se.pridatro.market.v2.com.sweb.requests.list.enums.TargetType;

/**
 * An image (banner) with an optional title; the target fields say where a click leads
 * (the arguments of UriBuilder.set).
 */
public class ImageTile extends ListResource.Tile {
    public String imgUri;
    public String title;
    public TargetType targetType;
    public Integer targetId;
    public String targetName;
    public String targetUri;

    public ImageTile() {
    }
}
