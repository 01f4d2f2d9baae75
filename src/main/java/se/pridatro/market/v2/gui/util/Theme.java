/*
 * Resolves a theme attribute against the theme of a context, or of a view's context, and returns
 * its value.
 */
package se.pridatro.market.v2.gui.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.AttrRes;
import android.util.TypedValue;
import android.view.View;

public class Theme {

    private final Context context;

    public Theme(Context context) {
        this.context = context;
    }
    public static Theme with(Context context) {
        return new Theme(context);
    }

    public static Theme with(View view) {
        return new Theme(view.getContext());
    }

    public int color(@AttrRes int attr){

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveRefs set to true follows references, so a color attribute yields the color int.
        // If the attribute is missing, data stays 0.
        theme.resolveAttribute(attr, typedValue, true);

        return typedValue.data;
    }
}
