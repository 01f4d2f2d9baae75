/*
 * Maps a top list deep link onto the start page's list named by its id.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.services.deeplinking.IntentBuilder;

/**
 * appstore://toplist?id=ID opens the start page on top list ID.
 */
public class Toplist implements IntentBuilder {

    @Inject
    public Toplist() {
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        // id=5 gives "toplist/5"; a link without an id gives just "toplist".
        return LaunchScreen.open(context, uri, LaunchScreen.listName("toplist", name));
    }
}
