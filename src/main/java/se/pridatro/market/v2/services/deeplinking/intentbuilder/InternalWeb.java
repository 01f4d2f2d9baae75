/*
 * Builds the WebTile screen's Intent from a deep link whose id is the page to show. The screen
 * name that UriParser derived becomes the tracked screen view.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.reactivex.Observable;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.v2.gui.modules.WebTileActivityModule;
import se.pridatro.market.v2.services.deeplinking.IntentBuilder;
import se.pridatro.market.v2.util.IntentUtil;

/**
 * appstore://internalweb?id=URL opens URL inside the app, on the WebTile screen. The title the link
 * was shown with (or its path) is tracked as the screen view.
 */
public class InternalWeb implements IntentBuilder {

    /**
     * The wrapper is fetched once per built link; it collects the extras before write turns them
     * into the Intent.
     */
    private final Provider<WebTileActivityModule.WebTileActivityManager.IntentWrapper> intentWrapperProvider;

    @Inject
    public InternalWeb(Provider<WebTileActivityModule.WebTileActivityManager.IntentWrapper> intentWrapperProvider) {
        this.intentWrapperProvider = intentWrapperProvider;
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        // Without an id there is no page to load, so the observable fails.
        if (TextUtils.isEmpty(name)) {
            return Observable.error(new IllegalArgumentException("No page in " + uri));
        }
        WebTileActivityModule.WebTileActivityManager.IntentWrapper iw = intentWrapperProvider.get();
        iw.listId.set(name);
        iw.trackingScreenView.set(screenName);
        return Observable.just(new IntentUtil().applyExtraDeepLinkingRules(context, uri, iw.write(context)));
    }
}
