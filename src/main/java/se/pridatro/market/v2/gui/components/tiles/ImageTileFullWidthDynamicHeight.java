/*
 * Changes ImageTile's image view so the tile keeps the width it is given and takes its height from
 * the image's aspect ratio.
 */
package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import se.pridatro.market.core.R;

/**
 * An image tile as wide as it is given, its height following the image's aspect.
 */
public class ImageTileFullWidthDynamicHeight extends ImageTile {

    public ImageTileFullWidthDynamicHeight(Context context) {
        super(context);
    }

    public ImageTileFullWidthDynamicHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTileFullWidthDynamicHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        // The parent's onCreate runs first, and the image view is looked up only after it.
        super.onCreate(attrs);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // adjustViewBounds lets the view resize its height to keep the drawable's aspect ratio;
        // FIT_CENTER scales the whole image inside those bounds without cropping.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
