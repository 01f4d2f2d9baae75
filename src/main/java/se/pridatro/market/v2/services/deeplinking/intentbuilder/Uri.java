/*
 * Passes the link held in the id to the system as a view Intent, instead of opening one of this
 * app's own screens.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.services.deeplinking.IntentBuilder;
import se.pridatro.market.v2.util.IntentUtil;

/**
 * appstore://uri?id=LINK hands LINK to the system (ACTION_VIEW), e.g. a web page to the browser.
 */
public class Uri implements IntentBuilder {

    @Inject
    public Uri() {
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        if (TextUtils.isEmpty(name)) {
            // An empty id leaves nothing to view, so the observable fails.
            return Observable.error(new IllegalArgumentException("No link in " + uri));
        }
        // getQueryParameter has already decoded the id, so a link holding & or # must be
        // percent-encoded inside the deep link to arrive whole.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(name));
        return Observable.just(new IntentUtil().applyExtraDeepLinkingRules(context, uri, intent));
    }
}
