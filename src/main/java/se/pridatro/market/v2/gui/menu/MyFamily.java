package se.pridatro.market.v2.gui.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.MenuProvider;

/**
 * Menu entry for the family (parental control) members. The app has no such screen yet (no deep link opens
 * one), so the entry stays hidden and a click is left to the activity.
 */
public class MyFamily extends MenuProvider {

    @Inject
    public MyFamily(Context context) {
        super(context);
    }

    @Override
    public boolean onClick(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onInitialize(MenuItem menuItem) {
        super.onInitialize(menuItem);
        refreshVisibility();
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public MenuItem createMenuItem(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, R.id.my_family, Menu.NONE, R.string.My_family);
        // Flags 0 keep the item in the overflow menu.
        menuItem.setShowAsActionFlags(0);
        return menuItem;
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }
}
