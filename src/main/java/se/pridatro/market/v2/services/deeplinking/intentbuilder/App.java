/*
 * Builds the app detail screen's Intent from a deep link. The id decides between a numeric app id
 * and a package name, and the path can ask for the rating dialog. The finished Intent goes through
 * IntentUtil's deep-linking rules before it is emitted once.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.reactivex.Observable;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.v2.gui.modules.AppDetailActivityModule;
import se.pridatro.market.v2.model.data.tiles.AppTileIdData;
import se.pridatro.market.v2.services.deeplinking.IntentBuilder;
import se.pridatro.market.v2.util.IntentUtil;
import se.pridatro.market.v2.util.StringUtils;

/**
 * appstore://app?id=N opens the detail page of app N (an id that is not a number, or one beyond
 * the integer range, is read as a package name); appstore://app/rate?id=N opens it with the
 * rating dialog.
 */
public class App implements IntentBuilder {

    private final Provider<AppDetailActivityModule.AppDetailActivityManager.IntentWrapper> intentWrapperProvider;

    @Inject
    App(Provider<AppDetailActivityModule.AppDetailActivityManager.IntentWrapper> intentWrapperProvider) {
        this.intentWrapperProvider = intentWrapperProvider;
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        // A link without an id has nothing to open, so the observable fails instead of emitting.
        if (TextUtils.isEmpty(name)) {
            return Observable.error(new IllegalArgumentException("No app id in " + uri));
        }
        AppDetailActivityModule.AppDetailActivityManager.IntentWrapper iw = intentWrapperProvider.get();
        // Integer.parseInt throws past Integer.MAX_VALUE, so it runs only when both the digits
        // check and the -1 fallback test pass; 2147483648 therefore takes the package-name branch.
        if (TextUtils.isDigitsOnly(name) && StringUtils.parseIntSafe(name, -1) >= 0) {
            iw.app.set(new AppTileIdData(Integer.parseInt(name)));
        } else {
            iw.appPackageName.set(name);
        }
        String path = uri.getPath();
        if (path != null && path.startsWith("/rate")) {
            iw.shallOpenRatingDialog.set(true);
        }
        return Observable.just(new IntentUtil().applyExtraDeepLinkingRules(context, uri, iw.write(context)));
    }
}
