package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;

import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.TileData;

/**
 * The place of a comment in a list. CommentTileData holds only its size, so the tile has nothing
 * to show and is ready at once.
 */
public class CommentTile extends AbstractTile {

    public CommentTile(Context context) {
        super(context);
    }

    public CommentTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
    }

    @Override
    public void applyTileSource(Source<TileData> source) {
        setReady();
    }
}
