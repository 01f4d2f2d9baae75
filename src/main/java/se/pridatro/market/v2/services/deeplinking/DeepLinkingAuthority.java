/*
 * Maps the authority text of a deep link to the IntentBuilder class that turns that link into an
 * Intent. Callers resolve the authority with valueOfAuthority and then call buildIntent on the
 * result. buildIntent gets the builder from the Dagger object graph and hands the link on to it.
 */
package se.pridatro.market.v2.services.deeplinking;

import android.content.Context;
import android.content.Intent;

import dagger.ObjectGraph;

import io.reactivex.Observable;

import se.pridatro.market.v2.services.deeplinking.intentbuilder.App;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.Category;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.Debug;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.Download;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.IAP;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.InternalWeb;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.Login;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.MyApps;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.MyFriend;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.MyFriendsApps;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.Search;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.Settings;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.Startpage;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.SubscriptionClub;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.Toplist;
import se.pridatro.market.v2.services.deeplinking.intentbuilder.Uri;

public enum DeepLinkingAuthority {

    /**
     * Each authority string is lowercase and distinct, so a lookup by string finds at most one
     * constant.
     */
    APP("app", App.class),
    DOWNLOAD("download", Download.class),
    START_PAGE("startpage", Startpage.class),
    MY_FRIEND("myfriend", MyFriend.class),
    LOGIN("login", Login.class),
    TOP_LIST("toplist", Toplist.class),
    CATEGORY("category", Category.class),
    MY_APP("myapps", MyApps.class),
    MY_FRIENDS_APPS("myfriendsapps", MyFriendsApps.class),
    SEARCH("search", Search.class),
    SETTING("settings", Settings.class),
    /**
     * The about authority is handled by the Debug builder, not by a class named after it.
     */
    ABOUT("about", Debug.class),
    URI("uri", Uri.class),
    CLUB("club", SubscriptionClub.class),
    INTERNAL_WEB("internalweb", InternalWeb.class),
    IAP("iap", se.pridatro.market.v2.services.deeplinking.intentbuilder.IAP.class);

    private final Class<? extends IntentBuilder> intentBuilder;
    private final String authority;

    DeepLinkingAuthority(String authority, Class<? extends IntentBuilder> intentBuilder) {
        this.authority = authority;
        this.intentBuilder = intentBuilder;
    }

    public String authority() {
        return authority;
    }

    /**
     * Scans the constants in declaration order using case-sensitive equals. "myapps" gives MY_APP,
     * while "MyApps", any unlisted text or null gives null, so callers must check for null before
     * calling buildIntent.
     */
    public static DeepLinkingAuthority valueOfAuthority(String authority) {
        for (DeepLinkingAuthority el : values()) {
            if (el.authority.equals(authority)) {
                return el;
            }
        }
        return null;
    }

    /**
     * The builder is fetched from the object graph on every call, so its class needs a binding
     * there. The name and screenName arguments are passed through unchanged.
     */
    public Observable<Intent> buildIntent(ObjectGraph injector, Context context, android.net.Uri uri, String name, String screenName) {
        // The returned Observable is the builder's own; nothing here adds scheduling or error
        // handling.
        return injector.get(intentBuilder).buildIntent(context, uri, name, screenName);
    }
}
