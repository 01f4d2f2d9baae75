/*
 * Builds the Intent for an iap deep link by copying the link's callback and itemId query
 * parameters into an IAPActivityModule intent wrapper, then emits the resulting Intent once.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.v2.gui.modules.IAPActivityModule;
import se.pridatro.market.v2.services.deeplinking.IntentBuilder;
import se.pridatro.market.v2.util.IntentUtil;

public class IAP implements IntentBuilder {

    private final Provider<IAPActivityModule.IntentWrapper> intentWrapperProvider;

    @Inject
    IAP(Provider<IAPActivityModule.IntentWrapper> intentWrapperProvider) {
        this.intentWrapperProvider = intentWrapperProvider;
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        // The wrapper is requested from the provider on every call rather than kept in a field, so
        // values set for one link are not stored on this object.
        IAPActivityModule.IntentWrapper iw = intentWrapperProvider.get();

        // A missing parameter yields null, which is stored as it is.
        String callback = uri.getQueryParameter("callback");
        String itemId = uri.getQueryParameter("itemId");

        iw.callback.set(callback);
        iw.itemId.set(itemId);

        Intent intent = new IntentUtil().applyExtraDeepLinkingRules(context, uri, iw.write(context));
        return Observable.just(intent);
    }

}
