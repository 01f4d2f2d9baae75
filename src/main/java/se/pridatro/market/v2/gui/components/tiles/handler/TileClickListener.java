package se.pridatro.market.v2.gui.components.tiles.handler;

import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.model.data.tiles.TileData;

/**
 * Reacts to clicks on tiles.
 */
public interface TileClickListener {
    void onTileClick(Tile tile, TileData data);

    /**
     * @return true when the long click was consumed
     */
    boolean onTileLongClick(Tile tile, TileData data);

    /**
     * Hands clicks on to the listener set last; without one, clicks are ignored.
     */
    class TileClickHandler implements TileClickListener {
        private TileClickListener listener;

        public TileClickHandler() {
        }

        public void setListener(TileClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTileClick(Tile tile, TileData data) {
            if (listener != null) {
                listener.onTileClick(tile, data);
            }
        }

        @Override
        public boolean onTileLongClick(Tile tile, TileData data) {
            return listener != null && listener.onTileLongClick(tile, data);
        }
    }
}
