/*
 * Answers the about deep link with an explicit Intent for DebugActivity, run through IntentUtil's
 * deep-linking rules.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.gui.activitys.DebugActivity;
import se.pridatro.market.v2.services.deeplinking.IntentBuilder;
import se.pridatro.market.v2.util.IntentUtil;

/**
 * appstore://about opens the screen that shows the app's version and ids.
 */
public class Debug implements IntentBuilder {

    @Inject
    public Debug() {
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        // Neither the id nor the screen name is read, so every link with this authority opens the
        // same screen, and the observable emits once.
        return Observable.just(new IntentUtil().applyExtraDeepLinkingRules(context, uri, new Intent(context, DebugActivity.class)));
    }
}
