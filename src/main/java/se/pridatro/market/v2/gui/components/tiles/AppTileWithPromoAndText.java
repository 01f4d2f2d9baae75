/*
 * Shows an app as a promo image with title and price text, using AppTile's subscription and show
 * path unchanged; only the layout and the image URI differ.
 */
package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.model.data.tiles.AppTileData;

/**
 * An app as promo image with title and price text under it.
 */
public class AppTileWithPromoAndText extends AppTile {

    public AppTileWithPromoAndText(Context context) {
        super(context);
    }

    public AppTileWithPromoAndText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTileWithPromoAndText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        setLayout(R.layout.component_apptilewithpromoandtext);
    }

    @Override
    protected String getImageUri(AppTileData data) {
        // The promo URI goes to AppTile's image loader in place of the icon, while the layout's
        // title and price views still get their text from AppTile.show.
        return data.promoUri;
    }
}
