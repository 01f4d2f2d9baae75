/*
 * Builds a navigation menu as an ordered list of menu providers: injected entries plus one link
 * entry obtained on each call. Members are field-injected, so createMenu may only run after
 * injection completes, or reading a lateinit field throws UninitializedPropertyAccessException.
 */
package se.pridatro.snakebyte

import android.app.Activity
import android.net.Uri
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import se.pridatro.market.v2.gui.MenuProvider
import se.pridatro.market.v2.gui.menu.About
import se.pridatro.market.v2.gui.menu.Link
import se.pridatro.market.v2.gui.menu.MenuFactoryInterface
import se.pridatro.market.v2.gui.menu.MyAccount
import se.pridatro.market.v2.gui.menu.MyApps
import se.pridatro.market.v2.gui.menu.MyFamily
import se.pridatro.market.v2.gui.menu.Settings
import se.pridatro.market.v2.gui.menu.SubscriptionClub
import se.pridatro.market.v2.gui.menu.Support
import se.pridatro.market.v2.services.zones.ZoneService

@Singleton
class SnakeByteMenuFactory @Inject constructor() : MenuFactoryInterface {

    @Inject lateinit var myApps: MyApps
    @Inject lateinit var settings: Settings
    @Inject lateinit var support: Support
    @Inject lateinit var myAccount: MyAccount
    @Inject lateinit var myFamily: MyFamily
    @Inject lateinit var about: About
    @Inject lateinit var subscriptionClub: SubscriptionClub
    /**
     * Held as a Provider, so a Link is requested through get() on every createMenu call rather
     * than once at injection time.
     */
    @Inject lateinit var linkProvider: Provider<Link>
    @Inject lateinit var zoneService: ZoneService

    companion object {
        val TAG = "SnakeByteMenuFactory"
    }

    /**
     * A new list is built on every call, so callers may modify it without affecting menus created
     * later.
     */
    override fun createMenu(activity: Activity): MutableList<MenuProvider> {
        return mutableListOf<MenuProvider>(
            subscriptionClub,
            myFamily,
            myAccount,
            myApps,
            settings,
            support,
            linkProvider.get().init(
                titleResourceId = R.string.About,
                link = Uri.parse("https://www.vendor.example"),
                iconResourceId = R.drawable.about))
    }

}
