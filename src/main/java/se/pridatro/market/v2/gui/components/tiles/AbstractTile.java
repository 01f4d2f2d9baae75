package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;

import se.pridatro.market.v2.gui.Component;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.TileData;

/**
 * Base of the tiles: a Component that is its own view.
 */
public abstract class AbstractTile extends Component implements Tile {

    public AbstractTile(Context context) {
        super(context);
    }

    public AbstractTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses subscribe to the source and show its data; the base shows nothing.
     */
    @Override
    public void applyTileSource(Source<TileData> source) {
    }

    @Override
    public Component getComponent() {
        return this;
    }
}
