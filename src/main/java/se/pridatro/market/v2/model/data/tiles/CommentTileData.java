package se.pridatro.market.v2.model.data.tiles;

import se.pridatro.market.v2.model.data.TileConfiguration;

/**
 * A user's comment on an app, shown as a tile: who wrote it, the text and the rating in tenths of
 * a star (35 = 3.5 stars).
 */
public class CommentTileData implements TileData {

    public TileConfiguration style;

    public String nickName;

    public String comment;

    public Integer rating;

    @Override
    public TileConfiguration style() {
        return style;
    }
}
