/*
 * A store tile that shows an app's promo image, taken either from a single AppTileData passed to
 * applyTile or from a Source of tile data combined with the first store config. onCreate sets the
 * layout and builds the cached config stream, so it must run before applyTileSource. Both paths
 * record the current AppTileData, load its promoUri into the image view and then call setReady.
 */
package se.pridatro.snakebyte;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.components.tiles.AbstractTile;
import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.gui.components.tiles.TileRecycle;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.StoreConfigData;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.errorhandler.gui.SubComponentErrorHandler;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.util.apk.PackageAssistant;
import se.pridatro.market.v2.util.resultset.Result;
import se.pridatro.market.v2.util.rx.Combined;

public class SnakeByteAppTile extends AbstractTile implements Tile, TileRecycle {

    private StoreConfigData fetchedStoreConfig;

    @Inject protected Provider<ImageLoader> imageLoaderProvider;
    @Inject protected StoreConfigSource storeConfigSource;
    @Inject protected PackageAssistant packageAssistant;

    /**
     * Emits at most one StoreConfigData result and replays it to every later subscriber. It is
     * null until onCreate runs.
     */
    private Observable<Result<StoreConfigData>> storeConfig;

    /**
     * Last applied app tile. It is set to null when a source emits a result whose tile is not an
     * AppTileData.
     */
    private transient volatile AppTileData currentAppTileData = null;

    public SnakeByteAppTile(Context context) {
        super(context);
    }

    public SnakeByteAppTile(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SnakeByteAppTile(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    @Override
    public void applyTileSource(Source<TileData> source) {
        // combineLatest waits for both a tile and the config. Because the config emits only once,
        // each later tile emission is paired with that same config.
        Observable
            .combineLatest(
                source.asObservable(),
                storeConfig,
                (tile, config) -> Result.combine(tile, config, Combined.Pair::new))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> {
                // A failed combined result loads no image but still reaches setReady below.
                if (result.isSuccess()) {
                    AppTileData tile = result.get().a instanceof AppTileData
                            ? (AppTileData)result.get().a
                            : null;

                    currentAppTileData = tile;

                    if (tile != null) {
                        setImage(tile.promoUri);
                    } else {
                        Logger.remote().WARNING.log("AppTile is null");
                    }
                }

                // Not reached when the stream itself errors; the error goes to the log instead.
                setReady();
            }, Logger.w::log);
    }

    @Override
    public void applyTile(TileData tileData) {
        // Other TileData types are ignored, and the tile is not marked ready.
        if (tileData instanceof AppTileData) {
            currentAppTileData = (AppTileData) tileData;
            setImage(currentAppTileData.promoUri);
            setReady();
        }
    }

    private void setImage(String url) {
        ImageLoader imageLoader = imageLoaderProvider.get();
        imageLoader.loadImageObservable(this.getContext(), url,  getImagePlaceholder())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // A null result counts as a failed load, the same as false.
                    if (success == null || !success) {
                        Logger.local().WARNING.log("Could not load image: " + url);
                    }
                }, Logger.w::log);
    }


    public void setAndShowInfo(
        AppTileData data,
        StoreConfigData storeConfigData
    ) {

        // Only a positive price replaces the display string. A price of zero or below leaves it as
        // it was.
        if (data.price > 0) {
            data.priceDisplayString = getContext().getString(R.string.Paid);
        }
    }

    @Override
    public void onRecycle() {

    }

    @Override
    protected void onCreate(AttributeSet attributeSet) {
        this.setLayout(R.layout.component_snakebyte_apptile);

        // firstOrError takes just the first emission and fails if the source completes empty.
        // cache shares that single fetch among all subscribers.
        storeConfig = storeConfigSource
                .asSource(new SubComponentErrorHandler(getContext()))
                .asObservable()
                .firstOrError()
                .toObservable()
                .cache();
    }

    protected ImageView getImagePlaceholder() {
        return (ImageView) this.findViewById(R.id.imageView);
    }

    private boolean hasLargeFontScale() {
        // True at 1.15 or above, such as 1.15 or 1.3. False at the default 1.0, or when the
        // resources or the configuration are null.
        return getResources() != null
                && getResources().getConfiguration() != null
                && getResources().getConfiguration().fontScale >= 1.15f;
    }
}
