/*
 * Component that shows tiles in a GridView and fills it from a Source of tile lists, or from a
 * single tile wrapped as a list. Results arrive on the main thread, pass through onGotResult or
 * applyTileSource into applyTileListData, and are appended to an inner Adapter. The Adapter
 * creates or recycles each tile through tileFactory. When the source is a TileSource, scrolling
 * near the end requests the next page. The isLoading flag and the pre-request item count make sure
 * only one request runs at a time and stop paging once a page adds nothing. When ready() emits,
 * the grid becomes visible and the loading overlay is replaced.
 */
package se.pridatro.market.v2.gui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Named;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.Component;
import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.gui.components.tiles.TileRecycle;
import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
import se.pridatro.market.v2.gui.components.tiles.handler.TileClickListener;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.TileConfiguration;
import se.pridatro.market.v2.model.data.TileListData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.sources.StaticSource;
import se.pridatro.market.v2.model.sources.TileSource;
import se.pridatro.market.v2.util.resultset.Result;

public class TileGridView extends Component implements TileComponent, Tile, AbsListView.OnScrollListener {
    /**
     * Scrolling to within this many items of the end triggers a request for the next page.
     */
    public static final int LIMIT_FOR_FETCH_MORE_ITEMS = 6;
    /**
     * Column count used until the GridView exists; after that getGridWidth reads the count from
     * the GridView itself.
     */
    private int gridWidth;
    /**
     * Width-to-height ratio of a cell. It is read only by the fixed-height grid when measuring.
     */
    private double aspectRatio;

    @Inject @Named("default") protected TileFactory tileFactory;
    protected TileClickListener.TileClickHandler clickHandler = new TileClickListener.TileClickHandler();

    private Source<TileListData> source;
    private GridView layout;
    private Adapter adapter;
    /**
     * Starts true, so no page is requested until a first result changes the item count. If the
     * first result is empty, the size 0 equals the initial count 0, the flag stays true and paging
     * never starts.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(true);
    /**
     * Item count recorded just before a nextPage request. A result with the same count leaves
     * isLoading true, which stops any further requests.
     */
    private AtomicInteger numberOfElementBeforeUpdate = new AtomicInteger(0);

    public TileGridView(Context context) {
        super(context);
    }

    public TileGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Built once on first use. The fixed-height variant is chosen only when the bool resource
     * fixed_height_grid_view exists and is true. If it is missing, getIdentifier returns 0,
     * getBoolean throws, the exception is logged and a plain GridView is used.
     */
    private GridView getGridViewLayout() {
        if (layout == null) {
            GridView newGridView = null;
            Boolean wantMaxHeightGridView = false;

            try {
                wantMaxHeightGridView = getContext().getResources().getBoolean(getContext().getResources().getIdentifier("fixed_height_grid_view","bool", getContext().getPackageName()));
            } catch (Exception e) {
                Logger.remote().WARNING.log(e);
            }

            if (wantMaxHeightGridView != null && wantMaxHeightGridView) {
                newGridView = new GridViewWithFixHeight(getContext());
            } else {
                newGridView = new GridView(getContext());
                newGridView.setSelector(R.drawable.focusable);
            }

            newGridView.setOnScrollListener(this);

            // The column count is taken from the field once, here; later calls to setGridWidth
            // change the GridView directly.
            newGridView.setNumColumns(gridWidth);
            newGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            newGridView.setColumnWidth(GridView.AUTO_FIT);

            newGridView.setOnItemClickListener((parent, view, position, id) -> {
                // Clicks are forwarded only when the clicked view is a Tile and the adapter holds
                // a non-null item at that position.
                if (view instanceof Tile && getAdapter().hasItem(position)) {
                    clickHandler.onTileClick(((Tile) view), getAdapter().getTypedItem(position));
                }
            });
            newGridView.setOnItemLongClickListener((parent, view, position, id) -> {
                if (view instanceof Tile && getAdapter().hasItem(position)) {
                    return clickHandler.onTileLongClick(((Tile)view), getAdapter().getTypedItem(position));
                }

                return false;
            });

            layout = newGridView;
            // The grid is installed as this component's content before it is first returned.
            setLayout(layout);
            layout.requestLayout();
        }

        return layout;
    }

    private Adapter getAdapter() {
        if (adapter == null) {
            adapter = new Adapter();
        }
        return adapter;
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        // The defaults of 0.72 and 2 columns apply unless the TileViewer attributes gridWidth and
        // aspectRatio override them. getGridWidth still returns the field here, because the layout
        // is not built yet.
        aspectRatio = 0.72;
        gridWidth = 2;

        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TileViewer, 0, 0);
        setGridWidth(attributes.getInteger(R.styleable.TileViewer_gridWidth, getGridWidth()));
        setAspectRatio(attributes.getFloat(R.styleable.TileViewer_aspectRatio, (float) getAspectRatio()));

        setOverlayLoadingSpinner();

        // Once ready, the grid is shown and the spinner is swapped for the No_apps_found text if
        // no tiles arrived, or removed otherwise.
        this.ready()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    Logger.local().VERBOSE.log("is ready now.");
                    getGridViewLayout().setVisibility(View.VISIBLE);
                    if (getAdapter().isEmpty()) {
                        setOverlayText(R.string.No_apps_found);
                    } else {
                        removeOverlay();
                    }
                }, throwable -> {
                });
        Logger.local().VERBOSE.log("onCreate done.");
    }

    private void applyTileListData(TileListData result) {
        Logger.local().VERBOSE.log("Apply TileListData, size of list: " + result.size());
        // The adapter only appends, so each result must be the full list so far, with the already
        // shown items as its prefix.
        getAdapter().update(result);
        // The adapter is attached on the first result; later results only notify the grid of the
        // change.
        if (getGridViewLayout().getAdapter() == null) {
            getGridViewLayout().setAdapter(getAdapter());
        } else {
            getAdapter().notifyDataSetChanged();
        }
        // For example, with 20 items before a request, a result of 30 clears isLoading so
        // scrolling can fetch again. A result of 20 leaves it set, so paging stops.
        if (result.size() != numberOfElementBeforeUpdate.get()) {
            isLoading.set(false);
        }
        // Mark as ready even when there are no tiles
        if (getAdapter().isEmpty()) {
            setReady();
        }
    }

    @Override
    public void applyTileSource(Source<TileData> source) {
        source.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        if (result.get() instanceof TileListData) {
                            applyTileListData(((TileListData) result.get()));
                        } else {
                            // A single tile that is not a list is wrapped in a one-element list,
                            // so both cases share the list path.
                            TileListData listData = new TileListData(1);
                            listData.add(result.get());
                            applyTileListData(listData);
                        }
                    } else {
                        setOverlayErrorMessage(result.asFailure().exception());
                    }
                }, Logger.w::log);
    }

    @Override
    public void applyTileListSource(Source<TileListData> source) {
        // The source is kept so onScroll can check whether it is a TileSource and call nextPage on
        // it.
        this.source = source;
        source.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGotResult, Logger.w::log);

    }

    private void onGotResult(Result<TileListData> result){
        if (result.isSuccess()) {
            applyTileListData(result.get());
        } else {
            setOverlayErrorMessage(result.asFailure().exception());
        }
    }


    // ===========================================================================================
    // C o n f i g u r a t i o n
    // ===========================================================================================

    @Override
    public void setRealTileConfiguration(TileConfiguration configuration) {

    }

    public int getGridWidth() {
        // The GridView's own count wins once it exists, unless it is AUTO_FIT, in which case the
        // stored width is returned.
        if (layout != null && layout.getNumColumns() != GridView.AUTO_FIT) {
            return layout.getNumColumns();
        }

        return gridWidth;
    }

    public void setGridWidth(int gridWidth) {
        // Once the GridView exists, only the GridView is updated and the field keeps its old
        // value.
        if (layout != null) {
            layout.setNumColumns(gridWidth);
        } else {
            this.gridWidth = gridWidth;
        }
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        // Only the field changes; the new ratio takes effect at the next measure pass of the
        // fixed-height grid.
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void setFactory(TileFactory tileFactory) {
        this.tileFactory = tileFactory;
    }

    public Source<TileListData> getSource() {
        return source;
    }

    private class GridViewWithFixHeight extends GridView {
        /**
         * A single LayoutParams instance is shared by all cells, so every child always gets the
         * same size.
         */
        private AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);

        public GridViewWithFixHeight(Context context) {
            super(context);
            setSelector(R.drawable.focusable);
        }

        public GridViewWithFixHeight(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GridViewWithFixHeight(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            return params;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Calc the size of each cell based on our width
            // and the aspect ratio

            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 720 with 2 columns gives cells 360 wide and 360 / 0.72 = 500
            // high.
            params.width = width / getGridWidth();
            params.height = (int) (params.width / aspectRatio);
            // Existing children get the new size before the superclass measures them.
            for (int index = 0; index < getChildCount(); index++) {
                getChildAt(index).setLayoutParams(params);
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, with firstVisibleItem 10, visibleItemCount 6 and totalItemCount 20: 16 >
        // 14, so more items are requested.
        boolean loadMore = firstVisibleItem + visibleItemCount > totalItemCount - LIMIT_FOR_FETCH_MORE_ITEMS;

        // An empty grid never requests pages, and only a TileSource can supply more.
        if (loadMore && source instanceof TileSource && totalItemCount > 0) {
            // getAndSet claims the flag atomically, so only one request runs at a time until
            // applyTileListData clears it.
            if(!isLoading.getAndSet(true)) {
                // The count is recorded first so that applyTileListData can tell whether the page
                // added anything.
                numberOfElementBeforeUpdate.set(getAdapter().getCount());
                Logger.local().VERBOSE.log("Request more items for: " + "firstVisibleItem=" + firstVisibleItem + ",visibleItemCount=" + visibleItemCount + ",totalItemCount=" + totalItemCount);
                ((TileSource)source).nextPage()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onGotResult);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void setTileClickListener(TileClickListener tileClickListener) {
        clickHandler.setListener(tileClickListener);
    }

    @Override
    public Component getComponent() {
        return this;
    }

    private class Adapter extends BaseAdapter {
        private List<TileData> currentSet = new ArrayList<>();

        /**
         * Only the entries beyond the current size are appended, so newSet must be at least as
         * long as currentSet. For example, with 20 current items and a 30-item list, the last 10
         * are added.
         */
        private void update(List<TileData> newSet) {
            int lengthOfList = currentSet.size();
            currentSet.addAll(newSet.subList(currentSet.size(), newSet.size()));
            Logger.local().VERBOSE.log("Update Adapter, added " + (currentSet.size() - lengthOfList) + " elements");
        }

        @Override
        public int getCount() {
            return currentSet.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned; typed access to tile data goes through
            // getTypedItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private boolean hasItem(int position) {
            // True when the entry at this position is non-null; the click handlers check this
            // before using the item.
            return currentSet.get(position) != null;
        }

        private TileData getTypedItem(int position) {
            return currentSet.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Tile tile = null;

            // A convertView is reused only when its class equals the class the factory would use
            // for this item and form factor. Otherwise a new tile is created.
            if (convertView != null
                    && convertView.getClass().equals(tileFactory.tileType(getContext(), currentSet.get(position), getFormFactor()))) {
                if (convertView instanceof TileRecycle) {
                    Logger.local().VERBOSE.log("Recycle view for: " + convertView);
                    TileRecycle reusedTile = (TileRecycle) convertView;
                    // onRecycle is called before the tile receives the new item's data.
                    reusedTile.onRecycle();
                    tile = (Tile) reusedTile;
                } else {
                    Logger.local().VERBOSE.log("Tile not support recycle create new view");
                    tile = tileFactory.createTile(getContext(), currentSet.get(position), getFormFactor(), null);
                }
            } else {
                Logger.local().VERBOSE.log("Create new view");
                tile = tileFactory.createTile(getContext(), currentSet.get(position), getFormFactor(), null);
            }

            // Recyclable tiles take the data directly through applyTile; other tiles receive it as
            // a StaticSource.
            if (tile instanceof TileRecycle) {
                ((TileRecycle) tile).applyTile(currentSet.get(position));
            } else {
                tile.applyTileSource(new StaticSource<TileData>(currentSet.get(position)));
            }

            Component tileComponent = tile.getComponent();

            TileGridView.this.getComponent().waitForOneOf(tileComponent);

            // Each tile gets the focusable background, the same drawable used as the grid
            // selector.
            tileComponent.setBackgroundResource(R.drawable.focusable);
            return tileComponent;
        }
    }
}
