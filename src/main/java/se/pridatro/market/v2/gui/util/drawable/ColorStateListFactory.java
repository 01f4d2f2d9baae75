package se.pridatro.market.v2.gui.util.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

/**
 * Builds button backgrounds of plain colours for the view states, and lighter or darker shades
 * of a colour.
 */
public class ColorStateListFactory {

    private final Context context;

    public ColorStateListFactory(Context context) {
        this.context = context;
    }

    public int getColor(@ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * normal when enabled, disabled when not.
     */
    public StateListDrawable createStateListDrawableButton(int normal, int disabled) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(disabled));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }

    /**
     * The first matching state wins: disabled and pressed, disabled, pressed, focused, else normal.
     */
    public StateListDrawable createStateListDrawableButton(int normal, int pressed, int focused, int disabled,
            int disabledPressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_pressed},
                new ColorDrawable(disabledPressed));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(disabled));
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(focused));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }

    /**
     * Moves each colour channel towards white: its distance to white is multiplied by factor
     * (0.8 keeps 80% of it). Alpha is kept.
     */
    public int lighter(int color, float factor) {
        return Color.argb(Color.alpha(color),
                255 - (int) ((255 - Color.red(color)) * factor),
                255 - (int) ((255 - Color.green(color)) * factor),
                255 - (int) ((255 - Color.blue(color)) * factor));
    }

    /**
     * Multiplies each colour channel by factor (0.8 gives 80% of it). Alpha is kept.
     */
    public int darken(int color, float factor) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }
}
