/*
 * Base for menu entries that open this app's own deep link, built from UriParser.SCHEME and an
 * authority the subclass gives. createIntent limits the view intent to this package, and isVisible
 * resolves that same intent. The entry therefore shows and acts only while an activity of the
 * package handles the link. Visibility is refreshed when the item is initialized and checked again
 * on each click.
 */
package se.pridatro.market.v2.gui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import se.pridatro.market.v2.gui.MenuProvider;
import se.pridatro.market.v2.services.deeplinking.UriParser;

/**
 * Menu entry that opens one of the app's own deep links (appstore://authority). The entry is shown
 * only while a screen of this app handles that link.
 */
abstract class DeepLinkMenuProvider extends MenuProvider {

    private final int itemId;
    private final int titleResourceId;
    private final Uri link;

    DeepLinkMenuProvider(Context context, int itemId, int titleResourceId, String authority) {
        super(context);
        this.itemId = itemId;
        this.titleResourceId = titleResourceId;
        // Example: the authority "myapps" yields the scheme followed by ://myapps with no path.
        // The Uri is built once here and reused by every intent.
        this.link = new Uri.Builder().scheme(UriParser.SCHEME).authority(authority).build();
    }

    protected Intent createIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        // Limiting the intent to this package keeps another app that handles the same scheme from
        // answering it or making the entry visible.
        intent.setPackage(getContext().getPackageName());
        // A context that is not an activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public MenuItem createMenuItem(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, itemId, Menu.NONE, titleResourceId);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        return menuItem;
    }

    @Override
    public void onInitialize(MenuItem menuItem) {
        super.onInitialize(menuItem);
        refreshVisibility();
    }

    @Override
    public boolean onClick(MenuItem menuItem) {
        // Resolved again at click time, because what handles the link can change after the item
        // was initialized. Returning false leaves the click unhandled.
        if (!isVisible()) {
            return false;
        }
        getContext().startActivity(createIntent());
        return true;
    }

    @Override
    public boolean isVisible() {
        // A null result means no activity in this package resolves the link.
        return getContext().getPackageManager().resolveActivity(createIntent(), 0) != null;
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }
}
