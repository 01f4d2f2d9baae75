package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.services.deeplinking.IntentBuilder;

/**
 * appstore://search?query=Q opens the start page on the search result for Q (an absent query
 * counts as "").
 */
public class Search implements IntentBuilder {

    @Inject
    public Search() {
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        String query = uri.getQueryParameter("query");
        return LaunchScreen.open(context, uri, LaunchScreen.listName("search", query == null ? "" : query));
    }
}
