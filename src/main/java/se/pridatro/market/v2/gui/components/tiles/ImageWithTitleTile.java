/*
 * Adds a title under an image tile. The parent's applyTileSource is called first for its own
 * handling, then a second subscription to the same source sets the title text and content
 * description from ImageTileData. Failed results or other data leave the title unchanged.
 */
package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.ImageTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;

/**
 * An image tile with its title under the image.
 */
public class ImageWithTitleTile extends ImageTile {

    public ImageWithTitleTile(Context context) {
        super(context);
    }

    public ImageWithTitleTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageWithTitleTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        setLayout(R.layout.component_imagewithtitletile);
    }

    @Override
    public void applyTileSource(Source<TileData> source) {
        // The parent keeps its own subscription; this method adds a second one rather than
        // replacing it, and it never calls setReady, so any readiness comes from the parent.
        super.applyTileSource(source);

        source.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess() && result.get() instanceof ImageTileData) {
                        String title = ((ImageTileData) result.get()).title;
                        ((TextView) findViewById(R.id.title)).setText(title);
                        // The content description matches the title, so accessibility services
                        // read the visible text.
                        setContentDescription(title);
                    }
                }, Logger.w::log);
    }
}
