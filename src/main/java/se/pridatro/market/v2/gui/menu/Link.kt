/*
 * Menu entry that opens any link with ACTION_VIEW. The title, link and icon sit in mutable fields
 * that init sets; init returns this so it can be chained after injection. createMenuItem and
 * onClick use whatever init last gave. Before init the link is Uri.EMPTY and both resource ids are
 * 0.
 */
package se.pridatro.market.v2.gui.menu

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import javax.inject.Inject
import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.gui.MenuProvider

/**
 * Menu entry that opens a link, e.g. a web page in the browser. Title, link and icon are given by
 * init before the entry is used.
 */
class Link @Inject constructor(context: Context) : MenuProvider(context) {

    private var titleResourceId: Int = 0
    private var link: Uri = Uri.EMPTY
    private var iconResourceId: Int = 0

    fun init(titleResourceId: Int, link: Uri, iconResourceId: Int): Link {
        this.titleResourceId = titleResourceId
        this.link = link
        this.iconResourceId = iconResourceId
        return this
    }

    override fun createMenuItem(menu: Menu): MenuItem {
        // Every Link item gets the id Menu.NONE, unlike the deep link entries, which each have
        // their own id.
        val menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, titleResourceId)
        // 0 is never a valid resource id, so 0 means no icon.
        if (iconResourceId != 0) {
            menuItem.setIcon(iconResourceId)
        }
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
        return menuItem
    }

    override fun onClick(menuItem: MenuItem): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, link)
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // When no app can open the link, a warning is logged and false is returned instead of
        // throwing. The click then counts as unhandled.
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Logger.w.log("No app opens $link")
            false
        }
    }
}
