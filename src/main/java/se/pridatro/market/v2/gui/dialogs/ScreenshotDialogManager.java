/*
 * Shows a list of tiles full screen in a dialog. show writes the tile list and the selected tile
 * into the fragment arguments through IntentWrapper. The fragment reads the list back and feeds it
 * to a TileComponent as a static source. A tap on any tile closes the dialog.
 */
package se.pridatro.market.v2.gui.dialogs;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.components.TileComponent;
import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.gui.components.tiles.handler.TileClickListener;
import se.pridatro.market.v2.model.data.TileListData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.sources.StaticSource;

/**
 * Shows large screenshots
 */
public class ScreenshotDialogManager {

    private final Activity activity;

    @Inject
    public ScreenshotDialogManager(Activity activity) {
        this.activity = activity;
    }

    public void show(TileListData tiles, TileData selected) {
        final ScreenshotDialogFragment screenshotDialogFragment = new ScreenshotDialogFragment();
        final IntentWrapper wrapper = new IntentWrapper();
        wrapper.tiles.set(tiles);
        wrapper.selected.set(selected);
        wrapper.write(screenshotDialogFragment);
        // The tag combines the canonical class name and the hashCode of tiles, so an equal tile
        // list maps to the same tag.
        screenshotDialogFragment.show(activity.getFragmentManager(), getClass().getCanonicalName() + ":" + tiles.hashCode());
    }

    public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {

        @Override
        public IntentWrapper read(Fragment fragment){
            super.read(fragment);
            return this;
        }

        /**
         * Stored in the fragment arguments under the keys "tiles" and "selected".
         */
        public Slot<TileListData> tiles = new Slot<>(this, TileListData.class, "tiles", null);
        public Slot<TileData> selected = new Slot<>(this, TileData.class, "selected", null);
    }

    public static class ScreenshotDialogFragment extends AbstractDialogFragment {

        @Override
        protected void onCreate(View view) {
            final IntentWrapper wrapper = new IntentWrapper().read(this);
            // Without a tile list, the viewer stays empty and no tap handler is installed, so the
            // dialog closes only through the usual dialog controls.
            if (wrapper.tiles.get() != null) {
                ((TileComponent) getView().findViewById(R.id.tileviewer)).applyTileListSource(new StaticSource<TileListData>(wrapper.tiles.get()));
                ((TileComponent) getView().findViewById(R.id.tileviewer)).setTileClickListener(new TileClickListener() {
                    @Override
                    public void onTileClick(Tile v, TileData clickedTile) {
                        // Taps that arrive while the fragment is not resumed are ignored, so
                        // dismiss is never called in that state.
                        if (isResumed()) {
                            dismiss();
                        }
                    }

                    @Override
                    public boolean onTileLongClick(Tile v, TileData clickedTile) {
                        // Returns false, so the long click is not consumed.
                        return false;
                    }
                });
            }
        }

        @Override
        public int getTheme() {
            // This theme makes the dialog fill the screen.
            return R.style.Pridatro_V2_Theme_Dialog_Fullscreen;
        }

        @Override
        public int getLayoutId() {
            return R.layout.dialog_screenshot;
        }

    }
}
