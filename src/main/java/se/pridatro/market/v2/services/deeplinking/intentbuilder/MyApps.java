/*
 * Opens the start page's own-apps list for the myapps deep link.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.services.deeplinking.IntentBuilder;

/**
 * appstore://myapps opens the start page on the user's own apps.
 */
public class MyApps implements IntentBuilder {

    @Inject
    public MyApps() {
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        // The list name is fixed, so any id or path on the link is ignored.
        return LaunchScreen.open(context, uri, "myapps");
    }
}
