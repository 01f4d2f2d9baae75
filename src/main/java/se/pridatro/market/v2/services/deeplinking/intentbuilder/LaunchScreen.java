package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import se.pridatro.market.v2.gui.modules.LaunchActivityModule;
import se.pridatro.market.v2.util.IntentUtil;

/**
 * The start page (LaunchActivity) opened on one of its pages or lists. The list links pass their
 * list as screenName "authority" or "authority/value": "toplist/ID", "category/ID",
 * "search/QUERY", "myapps", "myfriend", "myfriendsapps[/USERID]".
 */
final class LaunchScreen {

    private LaunchScreen() {
    }

    static String listName(String authority, String value) {
        return value == null ? authority : authority + "/" + value;
    }

    static Observable<Intent> open(Context context, android.net.Uri uri, String screenName) {
        LaunchActivityModule.IntentWrapper iw = new LaunchActivityModule.IntentWrapper();
        iw.screenName.set(screenName);
        return Observable.just(new IntentUtil().applyExtraDeepLinkingRules(context, uri, iw.write(context)));
    }
}
