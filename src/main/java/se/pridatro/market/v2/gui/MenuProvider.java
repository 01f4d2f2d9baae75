package se.pridatro.market.v2.gui;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * One entry of an activity's options menu. BaseActivity builds the entries the current zone
 * names: it lets each add its item (createMenuItem), sets the provider on the item, calls
 * onInitialize, and passes clicks on the item to onClick.
 */
public abstract class MenuProvider extends ActionProvider {

    public MenuProvider(Context context) {
        super(context);
    }

    /**
     * Adds this entry's item to menu and returns it.
     */
    public abstract MenuItem createMenuItem(Menu menu);

    /**
     * Handles a click on the item; false lets the activity handle it.
     */
    public abstract boolean onClick(MenuItem menuItem);

    /**
     * Called once the item carries this provider. Subclasses set up their state here.
     */
    public void onInitialize(MenuItem menuItem) {
    }

    /**
     * True for entries that belong to the parental features.
     */
    public boolean isParentalFeature() {
        return false;
    }

    /**
     * Menu entries show no action view of their own.
     */
    @Override
    public View onCreateActionView() {
        return null;
    }
}
