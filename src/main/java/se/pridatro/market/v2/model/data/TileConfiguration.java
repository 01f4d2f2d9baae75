package se.pridatro.market.v2.model.data;

import se.pridatro.market.v2.com.sweb.requests.ListResource;

/**
 * Size of a tile in grid cells. A width of {@link Integer#MAX_VALUE} means the tile takes the
 * whole row.
 */
public class TileConfiguration {

    /** Width of a full-row tile. */
    public static final int FULL_ROW = Integer.MAX_VALUE;

    public int width;

    public int height;

    /** Whether a full-row image may take the height its own aspect gives it. */
    public boolean isSupportingDynamicHeight;

    /**
     * Takes each value the server's display config gives, else the one of {@code defaults}, else a
     * single cell without dynamic height.
     *
     * @param defaults      may be null
     * @param displayConfig may be null
     */
    public TileConfiguration(TileConfiguration defaults, ListResource.DisplayConfig displayConfig) {
        width = defaults != null ? defaults.width : 1;
        height = defaults != null ? defaults.height : 1;
        isSupportingDynamicHeight = defaults != null && defaults.isSupportingDynamicHeight;
        if (displayConfig != null) {
            if (Boolean.TRUE.equals(displayConfig.fullWidth)) {
                width = FULL_ROW;
            } else if (displayConfig.width != null) {
                width = displayConfig.width;
            }
            if (displayConfig.height != null) {
                height = displayConfig.height;
            }
            if (displayConfig.dynamicHeight != null) {
                isSupportingDynamicHeight = displayConfig.dynamicHeight;
            }
        }
    }

    @Override
    public String toString() {
        return "TileConfiguration(" + width + "x" + height + (isSupportingDynamicHeight ? ", dynamic height" : "") + ")";
    }
}
