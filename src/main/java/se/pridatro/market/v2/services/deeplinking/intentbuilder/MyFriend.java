package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.services.deeplinking.IntentBuilder;

/**
 * appstore://myfriend opens the start page on the list of the user's friends.
 */
public class MyFriend implements IntentBuilder {

    @Inject
    public MyFriend() {
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        return LaunchScreen.open(context, uri, "myfriend");
    }
}
