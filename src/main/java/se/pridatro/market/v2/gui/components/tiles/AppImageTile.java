/*
 * Shows one app by its promo image in a wide tile. It reuses AppTile's subscription and show
 * logic; only the layout and the image URI differ, and any title or price view the layout lacks is
 * skipped by AppTile's null checks.
 */
package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.model.data.tiles.AppTileData;

/**
 * An app shown only by its promo image, for wide tiles.
 */
public class AppImageTile extends AppTile {

    public AppImageTile(Context context) {
        super(context);
    }

    public AppImageTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppImageTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        setLayout(R.layout.component_appimagetile);
    }

    @Override
    protected String getImageUri(AppTileData data) {
        // Replaces the icon that AppTile loads by default.
        return data.promoUri;
    }
}
