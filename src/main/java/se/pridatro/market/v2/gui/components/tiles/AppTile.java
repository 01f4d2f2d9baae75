package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.sources.ImageLoader;

/**
 * An app as icon, title and price text. Subclasses show other parts of the app in their own
 * layouts; views a layout lacks are left out.
 */
public class AppTile extends AbstractTile implements Tile {
    @Inject protected Provider<ImageLoader> imageLoaderProvider;

    public AppTile(Context context) {
        super(context);
    }

    public AppTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        setLayout(R.layout.component_apptile);
    }

    /**
     * A failed result or other data shows nothing; the tile is ready either way.
     */
    @Override
    public void applyTileSource(Source<TileData> source) {
        source.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess() && result.get() instanceof AppTileData) {
                        show((AppTileData) result.get());
                    }
                    setReady();
                }, Logger.w::log);
    }

    protected void show(AppTileData data) {
        setContentDescription(data.title);
        setText(R.id.title, data.title);
        setText(R.id.price, data.priceDisplayString);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        if (imageView != null) {
            imageLoaderProvider.get().loadImage(getContext(), getImageUri(data), imageView);
        }
    }

    /**
     * The image this tile shows: the icon.
     */
    protected String getImageUri(AppTileData data) {
        return data.iconUri;
    }

    private void setText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
