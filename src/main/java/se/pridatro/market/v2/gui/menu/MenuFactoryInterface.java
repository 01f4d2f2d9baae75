package se.pridatro.market.v2.gui.menu;

import android.app.Activity;

import java.util.List;

import se.pridatro.market.v2.gui.MenuProvider;

/**
 * Builds the menu entries an app flavour shows, in display order.
 */
public interface MenuFactoryInterface {
    List<MenuProvider> createMenu(Activity activity);
}
