package se.pridatro.market.v2.gui.components.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.Component;

/**
 * A page of the tab pager. Its tab shows the pageTitle attribute; the page's views are its XML
 * children (a TileGridView with id tilegridview takes part in TabManager's ready check).
 */
public class TabPage extends Component {

    private CharSequence title;

    public TabPage(Context context) {
        super(context);
    }

    public TabPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TabPage);
        title = attributes.getText(R.styleable.TabPage_pageTitle);
        attributes.recycle();
    }

    /**
     * The text of the page's tab; null when the layout gives none.
     */
    public CharSequence getTitle() {
        return title;
    }
}
