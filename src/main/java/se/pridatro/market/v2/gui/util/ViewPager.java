/*
 * ViewPager whose height follows the current page or fills the space the grandparent leaves beside
 * a swipe menu. When a drag is released near a neighbour page, it snaps to that page. Its own
 * listener records the scroll position and the offset, normalized by the next page's width, for
 * the touch handler, and requests a layout after each page change. Any listener set from outside
 * is wrapped together with that refresher.
 */
package se.pridatro.market.v2.gui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import se.pridatro.market.core.R;

public class ViewPager extends android.support.v4.view.ViewPager {

    private static final String TAG = ViewPager.class.getSimpleName();

    private final OnPageChangeListener layoutRefresher = new SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(final int position) {

            // Triggers onMeasure so the height is recomputed for the newly selected page.
            requestLayout();
        }
    };

    private int position;
    private float offset;

    public ViewPager(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        super.setOnPageChangeListener(layoutRefresher);
    }

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener onPageChangeListener) {

        // Wrapping keeps layoutRefresher and the position tracking active when a caller replaces
        // the listener.
        super.setOnPageChangeListener(new DelegatingOnPageChangedListener(onPageChangeListener, layoutRefresher));
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {

            return;
        }

        // Needs a parent and a grandparent, and the grandparent must contain swipe_menu_container,
        // or this throws.
        final ViewGroup grandparent = (ViewGroup) getParent().getParent();
        final int grandparentHeight = grandparent.getHeight();
        final int restHeight = grandparent.findViewById(R.id.swipe_menu_container).getHeight();

        // For example, a 1200 px grandparent and a 200 px menu give 1000, unless the page needs
        // more: a 1500 px page gives 1500.
        final int newHeight = Math.max(grandparentHeight - restHeight, measurePageHeight(getCurrentItem(), widthMeasureSpec, heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }

    protected int measurePageHeight(final int position, final int widthMeasureSpec, final int heightMeasureSpec) {

        final View currentView = getChildAt(position);
        // The child index is taken to equal the adapter position. The height is measured without a
        // limit to get the page's natural height.
        currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        return currentView.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {

            final int currentItem = getCurrentItem();
            // position holds the left page of the last scroll callback. So diff 1 with an offset
            // under 0.2 means the drag ended almost on the previous page, and diff 0 with an
            // offset over 0.8 means almost on the next one. For example, on page 3 with an offset
            // of 0.85, release moves to page 4.
            final int diff = currentItem - position;

            if (diff == 1 && offset < 0.2) {
                setCurrentItem(currentItem - 1);
            } else if (diff == 0 && offset > 0.8) {
                setCurrentItem(currentItem + 1);
            } else {
                return super.onTouchEvent(ev);
            }
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    private class DelegatingOnPageChangedListener implements OnPageChangeListener {

        private final OnPageChangeListener[] children;

        public DelegatingOnPageChangedListener(final OnPageChangeListener... children) {

            this.children = children;
        }

        @Override
        public void onPageScrolled(final int position, final float offset, final int offsetPixels) {

            final float width = getNextTabWidth(position);
            // Divides by the next page's width fraction so the offset spans 0 to 1 across that
            // page: a width of 0.5 with an offset of 0.3 gives 0.6.
            final float off = offset / width;
            final int offPix = (int) (offsetPixels / width);
            ViewPager.this.offset = off;
            ViewPager.this.position = position;
            for (final OnPageChangeListener child : this.children) {
                child.onPageScrolled(position, off, offPix);
            }
        }

        @Override
        public void onPageSelected(final int position) {

            for (final OnPageChangeListener child : this.children) {
                child.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {

            for (final OnPageChangeListener child : this.children) {
                child.onPageScrollStateChanged(state);
            }
        }

        private float getNextTabWidth(final int position) {

            // The last page uses its own width, and widths of 0 or less count as 1.
            final int nextPos = position < getChildCount() - 1 ? position + 1 : position;
            final float width = getAdapter().getPageWidth(nextPos);
            return width <= 0 ? 1 : width;
        }
    }
}
