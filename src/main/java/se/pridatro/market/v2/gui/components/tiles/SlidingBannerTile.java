/*
 * Shows a list of tiles as pages of a sideways-swiping pager. showTiles builds one child tile per
 * entry through the injected factory, feeds each child its own entry through a StaticSource, wires
 * its click to the image click listener and registers it with waitForOneOf. An empty or failed
 * list marks the banner ready directly. The pager measures itself to its tallest page.
 */
package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.Component;
import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
import se.pridatro.market.v2.gui.components.tiles.handler.ImageTileClickListener;
import se.pridatro.market.v2.gui.components.tiles.handler.TileClickListener;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.TileListData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.sources.StaticSource;

/**
 * A list of tiles shown one at a time, slid sideways. Its tiles come from the "default" factory;
 * a click on one goes to its image action. Ready as soon as one tile is.
 */
public class SlidingBannerTile extends AbstractTile {
    @Inject @Named("default") protected TileFactory tileFactory;

    private ViewPager viewPager;
    private TileClickListener clickListener;

    public SlidingBannerTile(Context context) {
        super(context);
    }

    public SlidingBannerTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingBannerTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        clickListener = new ImageTileClickListener();
        viewPager = new WrapContentViewPager(getContext());
        setLayout(viewPager);
    }

    @Override
    public void applyTileSource(Source<TileData> source) {
        source.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess() && result.get() instanceof TileListData) {
                        showTiles((TileListData) result.get());
                    } else {
                        setReady();
                    }
                }, Logger.w::log);
    }

    private void showTiles(TileListData list) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TileData data = list.get(i);
            // The following entry is passed so the factory can choose a tile by what comes next;
            // the last entry gets null.
            TileData next = i + 1 < list.size() ? list.get(i + 1) : null;
            // Null entries and data the factory has no tile for are skipped, so there can be fewer
            // pages than entries: a list of 3 with one null gives 2 pages.
            Tile tile = data == null ? null : tileFactory.createTile(getContext(), data, getFormFactor(), next);
            if (tile == null) {
                continue;
            }
            // Each child gets a fixed source holding its own entry, not the banner's source.
            tile.applyTileSource(new StaticSource<TileData>(data));
            Component component = tile.getComponent();
            // The lambda captures this iteration's tile and data, so each page reports its own
            // entry.
            component.setOnClickListener(view -> clickListener.onTileClick(tile, data));
            waitForOneOf(component);
            pages.add(component);
        }
        // With no pages, no child can ever become ready, so the banner marks itself ready here.
        if (pages.isEmpty()) {
            setReady();
        }
        // The limit is raised to the page count so all pages stay attached, and only attached
        // pages are counted in the wrap-content measure; with 4 pages the limit is 4. ViewPager
        // raises values below 1 to 1.
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size()));
        viewPager.setAdapter(new PagesAdapter(pages));
    }

    /**
     * Serves a fixed list of views that are already built; each view is added on instantiate,
     * removed on destroy, and used as its own key object.
     */
    private static class PagesAdapter extends PagerAdapter {
        private final List<View> pages;

        PagesAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity is enough because instantiateItem returns the page view itself.
            return view == object;
        }
    }

    /**
     * A ViewPager as high as its highest page, so it can sit in a cell of unbounded height.
     */
    private static class WrapContentViewPager extends ViewPager {
        WrapContentViewPager(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An exact height from the parent is used as it is; only AT_MOST or UNSPECIFIED
            // heights are replaced.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                // The first pass adds the pages; the pager then takes the height of the highest.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Each page is measured with an unspecified height to get its natural height;
                    // with pages of 120 and 200 px the pager gets exactly 200.
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, child.getMeasuredHeight());
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
