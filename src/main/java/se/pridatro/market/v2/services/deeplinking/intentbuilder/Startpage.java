package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.services.deeplinking.IntentBuilder;

/**
 * appstore://startpage[/page] opens the start page, on the page the path names (e.g. toplists).
 */
public class Startpage implements IntentBuilder {

    @Inject
    public Startpage() {
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        return LaunchScreen.open(context, uri, screenName);
    }
}
