package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.TileData;

/**
 * A line between groups of tiles.
 */
public class SeparatorTile extends AbstractTile {

    public SeparatorTile(Context context) {
        super(context);
    }

    public SeparatorTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeparatorTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        setLayout(R.layout.component_separatortile);
    }

    /**
     * A separator has nothing to show, so it is ready at once.
     */
    @Override
    public void applyTileSource(Source<TileData> source) {
        setReady();
    }
}
