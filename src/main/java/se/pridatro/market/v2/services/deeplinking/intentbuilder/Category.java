/*
 * Maps a category deep link onto the start page's list named by its id.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.services.deeplinking.IntentBuilder;

/**
 * appstore://category?id=ID opens the start page on the apps of category ID.
 */
public class Category implements IntentBuilder {

    @Inject
    public Category() {
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        // id=42 gives the list "category/42"; without an id the list is plain "category".
        return LaunchScreen.open(context, uri, LaunchScreen.listName("category", name));
    }
}
