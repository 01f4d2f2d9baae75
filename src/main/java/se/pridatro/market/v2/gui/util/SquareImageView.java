/*
 * Image view that measures as usual, then trims itself to a square whose side is the smaller
 * measured dimension.
 */
package se.pridatro.market.v2.gui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int finalMeasuredWidth = this.getMeasuredWidth();
        final int finalMeasuredHeight = this.getMeasuredHeight();

        final int smallestSize = Math.min(finalMeasuredWidth, finalMeasuredHeight);

        // For example, a 300 by 200 measurement becomes 200 by 200. Neither side is ever enlarged.
        setMeasuredDimension(smallestSize, smallestSize);
    }
}
