package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.services.deeplinking.IntentBuilder;

/**
 * appstore://myfriendsapps[?id=USERID] opens the start page on the apps of the user's friends (of
 * one friend with an id).
 */
public class MyFriendsApps implements IntentBuilder {

    @Inject
    public MyFriendsApps() {
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        return LaunchScreen.open(context, uri, LaunchScreen.listName("myfriendsapps", name));
    }
}
