/*
 * Holds what a download button shows and does for an app tile: a label computed from the tile
 * data, the download flow run on click, the button's visibility, and an optional menu action with
 * its own visibility. The constructors chain into the full one, filling in VISIBLE for the button
 * and deriving menu visibility. The setText overloads and setMenuVisibility change the label and
 * menu visibility in place and return the same instance so calls can be chained.
 */
package se.pridatro.market.v2.gui.components.downloadapp;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;
import android.view.View;

import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import se.pridatro.market.v2.model.data.tiles.AppTileData;

public class ButtonState {

    private final Context context;
    /**
     * Not final so setText can swap the label; it is evaluated on every getText call, so a label
     * can depend on the tile passed in.
     */
    private Function<AppTileData,String> text;
    private final DownloadFlow onClick;
    private final int visibility;
    private int menuVisibility;
    private final Action onMenu;

    public ButtonState(Context context, @StringRes int text, DownloadFlow onClick) {
        this(context, text, onClick, null);
    }

    /**
     * Menu visibility follows whether an action was given: a non-null onMenu gives VISIBLE, null
     * gives GONE. The string resource is looked up on each getText call rather than once here.
     */
    public ButtonState(Context context, @StringRes int text, DownloadFlow onClick, Action onMenu) {
        this(context, (data)-> context.getText(text).toString(), onClick, View.VISIBLE, onMenu,
                onMenu != null ? View.VISIBLE : View.GONE);
    }

    public ButtonState(Context context, Function<AppTileData,String> text, DownloadFlow onClick) {
        this(context, text, onClick, View.VISIBLE, null, View.GONE);
    }

    public ButtonState(Context context, Function<AppTileData, String> text, DownloadFlow onClick,
                       @Visibility int visibility, Action onMenu, @Visibility int menuVisibility) {
        this.context = context;
        this.text = text;
        this.onClick = onClick;
        this.visibility = visibility;
        this.onMenu = onMenu;
        this.menuVisibility = menuVisibility;
    }

    public ButtonState setText(Function<AppTileData,String> text) {
        this.text = text;
        return this;
    }

    public ButtonState setText(String text) {
        return setText((data) -> text);
    }

    /**
     * Unlike the constructor, this resolves the resource once, now, and the resulting fixed string
     * is used for every tile.
     */
    public ButtonState setText(@StringRes int text) {
        return setText(context.getString(text));
    }

    public ButtonState setMenuVisibility(@Visibility int menuVisibility) {
        this.menuVisibility = menuVisibility;
        return this;
    }

    public DownloadFlow onClick() {
        return onClick;
    }

    /**
     * Does nothing when no menu action was given; an exception from the action is printed and not
     * rethrown, so a failing action cannot crash the click handler.
     */
    public void onMenu() {
        if (onMenu != null) {
            try {
                onMenu.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the label function throws, so callers must handle a null label.
     */
    public String getText(AppTileData data) {
        try {
            return text.apply(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getVisibility() {
        return visibility;
    }

    public int getMenuVisibility() {
        return menuVisibility;
    }

    /**
     * Limits visibility arguments to the three View constants; the check happens only at build
     * time because the annotation is not kept at runtime.
     */
    @IntDef({View.VISIBLE, View.INVISIBLE, View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface  Visibility {}
}
