/*
 * Menu entry that opens the URL in the string resource menu_support_page in the web tile screen.
 * The screen is tracked as SUPPORT and shown without a search button. The resource is read anew on
 * every call, so isVisible and onClick always see the current value. An empty value hides the item
 * when it is initialized and makes a click return false.
 */
package se.pridatro.market.v2.gui.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.MenuProvider;
import se.pridatro.market.v2.gui.modules.WebTileActivityModule;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerNames;

/**
 * Menu entry that opens the support page (string menu_support_page) in the web screen. It is
 * hidden while no support page is configured.
 */
public class Support extends MenuProvider {

    @Inject
    public Support(Context context) {
        super(context);
    }

    private String getSupportPage() {
        return getContext().getString(R.string.menu_support_page);
    }

    @Override
    public boolean onClick(MenuItem menuItem) {
        String url = getSupportPage();
        // TextUtils.isEmpty is true for null as well as for an empty string. Either way the click
        // is not handled.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        WebTileActivityModule.WebTileActivityManager.IntentWrapper intentWrapper = new WebTileActivityModule.WebTileActivityManager.IntentWrapper();
        // The URL is passed in the wrapper's listId slot, and the screen view goes in
        // trackingScreenView.
        intentWrapper.listId.set(url);
        intentWrapper.trackingScreenView.set(PridatroTrackerNames.SUPPORT);
        intentWrapper.includeSearchButton.set(false);
        intentWrapper.startActivity(getContext());
        return true;
    }

    @Override
    public void onInitialize(MenuItem menuItem) {
        super.onInitialize(menuItem);
        refreshVisibility();
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getSupportPage());
    }

    @Override
    public MenuItem createMenuItem(Menu menu) {
        // A fixed item id, R.id.support, unlike Link entries, which share Menu.NONE.
        MenuItem menuItem = menu.add(Menu.NONE, R.id.support, Menu.NONE, R.string.Support);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        return menuItem;
    }

    @Override
    public boolean overridesItemVisibility() {
        // Paired with isVisible, which decides from the resource whether the item shows.
        return true;
    }
}
