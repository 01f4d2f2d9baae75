/*
 * Image view that takes the larger measured dimension as its width and derives its height by
 * dividing that width by 2.048.
 */
package se.pridatro.market.v2.gui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TwoByOneImageView extends ImageView {

    public TwoByOneImageView(Context context) {
        super(context);
    }

    public TwoByOneImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoByOneImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int finalMeasuredWidth = this.getMeasuredWidth();
        final int finalMeasuredHeight = this.getMeasuredHeight();

        final int largestSize = Math.max(finalMeasuredWidth, finalMeasuredHeight);

        // The cast truncates: a largest side of 1024 gives 1024 by 500, and 300 gives 300 by 146.
        // Both sides come from the larger dimension, so a tall measurement widens the view.
        setMeasuredDimension(largestSize, (int) (largestSize / 2.048F));
    }
}
