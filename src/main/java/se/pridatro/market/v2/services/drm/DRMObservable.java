package se.pridatro.market.v2.services.drm;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.v2.model.data.SubscriptionClubListData;
import se.pridatro.market.v2.model.data.drm.WPKResponseData;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;
import se.pridatro.market.v2.services.subscription.SubscribeFlow;

/**
 * The licence answers for the store's games: whether a game may be played, from the user's
 * subscription as the backend reports it, and the subscribe flow for a user who may not.
 */
public class DRMObservable {

    private final SubscriptionClubStatusSource subscriptionClubStatusSource;
    private final Provider<SubscribeFlow> subscribeFlowProvider;

    @Inject
    public DRMObservable(SubscriptionClubStatusSource subscriptionClubStatusSource, Provider<SubscribeFlow> subscribeFlowProvider) {
        this.subscriptionClubStatusSource = subscriptionClubStatusSource;
        this.subscribeFlowProvider = subscribeFlowProvider;
    }

    /**
     * Asks the backend (no kept copy) and emits once: USAGE_ALLOWED/OK for a user subscribed to a
     * club, USAGE_DISALLOWED/OK for one who is not, USAGE_DISALLOWED/CONNECT_TO_INTERNET when the
     * backend cannot be reached.
     */
    public Observable<WPKResponseData> asObservable(String packageName) {
        return subscriptionClubStatusSource.asObservable(SubscriptionClubStatusSource.CachePolicy.NOT_CACHED, new EmptyHandler())
                .asObservable()
                .subscribeOn(Schedulers.io())
                .take(1)
                .map(result -> {
                    if (!result.isSuccess()) {
                        return new WPKResponseData(WPKResponseData.Primary.USAGE_DISALLOWED, WPKResponseData.Secondary.CONNECT_TO_INTERNET);
                    }
                    if (result.get().isSubscribedToAnyClub()) {
                        return new WPKResponseData(WPKResponseData.Primary.USAGE_ALLOWED, WPKResponseData.Secondary.OK);
                    }
                    return new WPKResponseData(WPKResponseData.Primary.USAGE_DISALLOWED, WPKResponseData.Secondary.OK);
                });
    }

    /**
     * Opens the subscription screen for the store's club and emits the user's status in it once
     * the screen is done.
     */
    public Observable<SubscriptionClubListData.SubscriptionClubStatus> startSubscribeFlow() {
        return subscribeFlowProvider.get().start();
    }
}
