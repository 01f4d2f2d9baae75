/*
 * A Component that is also a Tile, so it can sit inside other tile lists. onCreate builds a
 * horizontal row inside a HorizontalScrollView and one click handler. Both apply methods subscribe
 * to their source on the main thread and pass each list to showTiles, which rebuilds the row.
 * showTiles asks the factory for one tile per entry and feeds the tile its own data. It also
 * routes the tile's clicks through the shared handler and hands the tile to waitForOneOf, so the
 * first tile that is ready makes the carousel ready.
 */
package se.pridatro.market.v2.gui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;
import javax.inject.Named;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.Component;
import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
import se.pridatro.market.v2.gui.components.tiles.handler.ImageTileClickListener;
import se.pridatro.market.v2.gui.components.tiles.handler.TileClickListener;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.TileConfiguration;
import se.pridatro.market.v2.model.data.TileListData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.sources.StaticSource;

/**
 * A row of tiles scrolled sideways, each as wide as tile_carousel_item_width. The tiles come from
 * the factory ("default" unless set); clicks go to the click listener, by default the image tile
 * action. Ready as soon as one tile is (at once for an empty list).
 */
public class TileCarousel extends Component implements TileComponent, Tile {
    /**
     * setFactory replaces this field, which only affects tiles built by the next showTiles.
     */
    @Inject @Named("default") protected TileFactory tileFactory;

    private LinearLayout row;
    private TileClickListener.TileClickHandler clickHandler;

    public TileCarousel(Context context) {
        super(context);
    }

    public TileCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        // Each tile's click lambdas call this one handler, so swapping the listener later through
        // setTileClickListener also reaches tiles already shown.
        clickHandler = new TileClickListener.TileClickHandler();
        clickHandler.setListener(new ImageTileClickListener());

        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setLayout(scrollView);
    }

    @Override
    public void applyTileSource(Source<TileData> source) {
        source.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // There are three cases. A list given as tile data shows its tiles, and a
                    // failure shows the error overlay. A success with any other tile data shows
                    // nothing but still marks the carousel ready.
                    if (result.isSuccess() && result.get() instanceof TileListData) {
                        showTiles((TileListData) result.get());
                    } else if (!result.isSuccess()) {
                        setOverlayErrorMessage(result.asFailure().exception());
                    } else {
                        setReady();
                    }
                }, Logger.w::log);
    }

    @Override
    public void applyTileListSource(Source<TileListData> source) {
        source.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        showTiles(result.get());
                    } else {
                        setOverlayErrorMessage(result.asFailure().exception());
                    }
                }, Logger.w::log);
    }

    private void showTiles(TileListData list) {
        // Every emission replaces the whole row, so a source that emits again redraws the row
        // rather than appending to it.
        row.removeAllViews();
        int width = getResources().getDimensionPixelSize(R.dimen.tile_carousel_item_width);
        for (int i = 0; i < list.size(); i++) {
            TileData data = list.get(i);
            // The following entry is passed to the factory and the last entry gets null. With 3
            // entries, entry 0 sees entry 1, entry 1 sees entry 2 and entry 2 sees null.
            TileData next = i + 1 < list.size() ? list.get(i + 1) : null;
            Tile tile = data == null ? null : tileFactory.createTile(getContext(), data, getFormFactor(), next);
            // Null entries, and entries the factory makes no tile for, are skipped without leaving
            // a gap in the row.
            if (tile == null) {
                continue;
            }
            tile.applyTileSource(new StaticSource<TileData>(data));
            Component component = tile.getComponent();
            // tile and data are fresh for each pass of the loop, so each listener keeps its own
            // entry.
            component.setOnClickListener(view -> clickHandler.onTileClick(tile, data));
            component.setOnLongClickListener(view -> clickHandler.onTileLongClick(tile, data));
            waitForOneOf(component);
            row.addView(component, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
        }
        // With no tile added, no tile can report ready, so the carousel marks itself ready here.
        if (row.getChildCount() == 0) {
            setReady();
        }
    }

    @Override
    public void setTileClickListener(TileClickListener tileClickListener) {
        clickHandler.setListener(tileClickListener);
    }

    @Override
    public void setFactory(TileFactory tileFactory) {
        this.tileFactory = tileFactory;
    }

    @Override
    public void setRealTileConfiguration(TileConfiguration configuration) {
    }

    /**
     * As a Tile, the carousel is its own view.
     */
    @Override
    public Component getComponent() {
        return this;
    }
}
