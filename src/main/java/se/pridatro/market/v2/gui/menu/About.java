/*
 * Menu entry that reopens the intro screens, shown only when the current zone defines intro
 * slides. isVisible recomputes the answer from the zone's slide resource each time it is called,
 * and onInitialize triggers that check right after the base setup. overridesItemVisibility reports
 * that this provider controls the item's visibility itself. A click starts the intro activity
 * directly.
 */
package se.pridatro.market.v2.gui.menu;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.MenuProvider;
import se.pridatro.market.v2.gui.activitys.IntroActivity;
import se.pridatro.market.v2.gui.modules.WebTileActivityModule;
import se.pridatro.market.v2.gui.util.extensions.ResourceUtilKt;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.services.zones.ZoneService;

public class About extends MenuProvider {

    @Inject
    protected ZoneService zoneService;
    protected StoreConfigSource storeConfigSource;

    protected Provider<WebTileActivityModule.WebTileActivityManager.IntentWrapper> browseIntents;

    @Inject
    public About(Context context,
                 Provider<WebTileActivityModule.WebTileActivityManager.IntentWrapper> browseIntents,
                 StoreConfigSource storeConfigSource) {
        super(context);
        this.browseIntents = browseIntents;
        this.storeConfigSource = storeConfigSource;
    }

    @Override
    public boolean onClick(MenuItem menuItem) {
        Intent intent = new IntroActivity.IntroActivityManager().createIntent(getContext());
        getContext().startActivity(intent);
        return false;
    }

    @Override
    public void onInitialize(MenuItem menuItem) {
        super.onInitialize(menuItem);
        refreshVisibility();
    }

    @Override
    public boolean isVisible() {
        // Visible when the zone's intro slide array has at least one entry; a zone whose array is
        // empty hides the item.
        return ResourceUtilKt.getIntResArray(getContext().getResources(),
                zoneService.getCurrentZone().getIntroSlideResource()).length > 0;
    }

    @Override
    public MenuItem createMenuItem(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, R.id.about, Menu.NONE, R.string.About);
        menuItem.setIcon(R.drawable.about);
        // The item is always placed in the overflow menu, never in the action bar.
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

        return menuItem;
    }

    @Override
    public boolean isParentalFeature() {
        return false;
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }
}
