package se.pridatro.market.v2.com.sweb.requests.list.tiles;

import se.pridatro.market.v2.com.sweb.requests.ListResource;

/**
 * An app in a list answer: ids, title, images, category and price.
 */
public class AppTile extends ListResource.Tile {
    public Integer appId;
    public String packageName;
    public String title;
    public String iconUri;
    public String promoUri;
    public Integer parentCategoryId;
    public String parentCategoryName;
    /** Price in the store's currency; 0 = free. */
    public Double price;
    public String priceDisplayString;
    /** Average rating in stars (0-5), null when nobody rated it. */
    public Float rating;
    public Integer versionCode;

    public AppTile() {
    }
}
