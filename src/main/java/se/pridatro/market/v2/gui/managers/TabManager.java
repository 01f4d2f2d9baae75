/*
 * Builds tabbed pages inside a ViewPager and links them to a sliding tab strip. Page layouts
 * registered before init are queued; layouts registered after init are inflated straight into the
 * pager. init drains the queue, installs the injected adapter and selects the adapter's initial
 * page. getReadyObservable then combines the readiness signals of the pages, so callers can wait
 * until every page that reports readiness has done so.
 */
package se.pridatro.market.v2.gui.managers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.Component;
import se.pridatro.market.v2.gui.components.TileGridView;
import se.pridatro.market.v2.gui.components.tabs.ListTabPage;
import se.pridatro.market.v2.gui.components.tabs.TabPage;

public class TabManager {

    private ViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;

    @Inject
    TabPageAdapter tabAdapter;

    /**
     * Layout ids queued by addPage while viewPager is still null.
     */
    private LinkedList<Integer> initLayout = new LinkedList<>();

    @Inject
    public TabManager() {

    }


    public void init(ViewPager viewPager, PagerSlidingTabStrip tabStrip) {
        this.viewPager = viewPager;
        this.tabStrip = tabStrip;

        Configuration c = viewPager.getResources().getConfiguration();
        // On right-to-left layouts (API 17+), the queued pages are reversed so the first
        // registered tab appears rightmost. Pages added after init are not reversed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                c.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            Collections.reverse(initLayout);
        }

        for (final Integer layout : initLayout) {
            addPage(layout);
        }

        tabAdapter.init(viewPager);

        //Preserve state of views
        viewPager.setOffscreenPageLimit(getCount());
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);

        setCurrentPageToInitialPosition();
    }

    public void setCurrentPage(int number) {
        viewPager.setCurrentItem(number);
    }

    public void setCurrentPageToInitialPosition() {
        setCurrentPage(tabAdapter.getInitialPosition());
    }

    public void addPage(int layout) {
        if (viewPager == null) {
            //init not done yet
            initLayout.add(layout);
        } else {
            View.inflate(viewPager.getContext(), layout, viewPager);
        }
    }

    public int getCount() {
        // Before init this is the queue length, and afterwards the number of inflated pager
        // children, so three registered layouts give 3 either way.
        return viewPager != null ? viewPager.getChildCount() : initLayout.size();
    }

    public void addPages(Context context, int pageIds) {
        TypedArray layoutIds = context.getResources().obtainTypedArray(pageIds);

        if (layoutIds != null && layoutIds.length() > 0) {
            for (int i=0; i<layoutIds.length(); i++) {
                // Entries with no value or a zero resource id are skipped, and the typed array is
                // recycled afterwards.
                if (layoutIds.hasValue(i) && layoutIds.getResourceId(i, 0) != 0) {
                    addPage(layoutIds.getResourceId(i, 0));
                }
            }
        }

        if (layoutIds != null) {
            layoutIds.recycle();
        }
    }

    public Observable<Object> getReadyObservable() {
        List observables = new ArrayList<>();
        for (int i=0; i<viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            if (child instanceof ListTabPage) {
                observables.add(((ListTabPage)child).getReadyObservable());
            } else if (child instanceof TabPage && child.findViewById(R.id.tilegridview) != null) {
                observables.add(((TileGridView)child.findViewById(R.id.tilegridview)).ready());
            }
        }

        // Emits READY once each collected page has emitted at least once; with no such pages the
        // zip completes without emitting. Needs init first, because it reads the pager's children.
        return Observable.zip(observables, statuses -> Component.ComponentStatus.READY);
    }
}
