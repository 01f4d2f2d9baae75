/*
 * Builds the subscription screen's Intent only after the store config has been read. The config's
 * club list is searched for the link's id, and the chosen club goes into the wrapper's extras. The
 * config is subscribed to on the io scheduler.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.v2.gui.modules.WemSubscribeActivityModule;
import se.pridatro.market.v2.model.data.StoreConfigData;
import se.pridatro.market.v2.model.errorhandler.SilentRetry;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.services.deeplinking.IntentBuilder;
import se.pridatro.market.v2.util.IntentUtil;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * appstore://club[?id=CLUB] opens the subscription screen for a club of the store config: the one
 * named by id, else the first. A store without clubs ends in an error.
 */
public class SubscriptionClub implements IntentBuilder {

    private final Provider<WemSubscribeActivityModule.IntentWrapper> intentWrapperProvider;
    /**
     * Source of the store config whose subscription clubs the link picks from.
     */
    private final StoreConfigSource storeConfigSource;

    @Inject
    public SubscriptionClub(Provider<WemSubscribeActivityModule.IntentWrapper> intentWrapperProvider, StoreConfigSource storeConfigSource) {
        this.intentWrapperProvider = intentWrapperProvider;
        this.storeConfigSource = storeConfigSource;
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        // take(1) uses the first config emitted and then completes, so a later config update
        // cannot emit a second Intent.
        return storeConfigSource.asSource(new SilentRetry(1)).asObservable()
                .subscribeOn(Schedulers.io())
                .compose(Result.asThrows())
                .take(1)
                .map(config -> {
                    WemSubscribeActivityModule.IntentWrapper iw = intentWrapperProvider.get();
                    // An exception thrown by pickClub inside map ends the observable with that
                    // error instead of an Intent.
                    iw.subscriptionClubData.set(pickClub(config, name));
                    return new IntentUtil().applyExtraDeepLinkingRules(context, uri, iw.write(context));
                });
    }

    private static StoreConfigData.SubscriptionClubData pickClub(StoreConfigData config, String club) {
        if (config.subscriptionClubs == null || config.subscriptionClubs.isEmpty()) {
            throw new IllegalStateException("The store has no subscription club");
        }
        for (StoreConfigData.SubscriptionClubData data : config.subscriptionClubs) {
            if (data.club != null && data.club.equals(club)) {
                return data;
            }
        }
        // With clubs [gold, silver], id=silver picks silver, while id=bronze or no id picks gold.
        return config.subscriptionClubs.get(0);
    }
}
