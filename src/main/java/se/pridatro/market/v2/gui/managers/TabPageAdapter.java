package se.pridatro.market.v2.gui.managers;

import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

import se.pridatro.market.v2.gui.components.tabs.TabPage;

/**
 * Adapter over pages that are already children of the ViewPager (TabManager inflates them into
 * it): page n is child n. Tab titles come from TabPage.getTitle.
 */
public class TabPageAdapter extends PagerAdapter {

    private ViewPager viewPager;

    @Inject
    public TabPageAdapter() {
    }

    public void init(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * The first page for the reader: the leftmost, or the rightmost in a right-to-left layout.
     */
    public int getInitialPosition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && viewPager.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return Math.max(0, getCount() - 1);
        }
        return 0;
    }

    @Override
    public int getCount() {
        return viewPager == null ? 0 : viewPager.getChildCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return viewPager.getChildAt(position);
    }

    /**
     * Pages stay in the pager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        View page = viewPager.getChildAt(position);
        if (page instanceof TabPage) {
            return ((TabPage) page).getTitle();
        }
        return page == null ? null : page.getContentDescription();
    }
}
