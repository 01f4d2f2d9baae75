package se.pridatro.market.v2.util;

import io.reactivex.Observable;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.v2.model.data.SubscriptionClubListData;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;
import se.pridatro.market.v2.services.subscription.UnsubscribeFlow;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * Entry to the subscription flows for menus and screens: cancelling the user's subscriptions and
 * reading their status in the clubs.
 */
public class SubscriptionFlowManager {

    private final SubscriptionClubStatusSource subscriptionClubStatusSource;

    @Inject
    public SubscriptionFlowManager(SubscriptionClubStatusSource subscriptionClubStatusSource) {
        this.subscriptionClubStatusSource = subscriptionClubStatusSource;
    }

    /**
     * Runs the unsubscribe flow, which cancels every club; the club it offers to join again is
     * the one the user is subscribed to (else the first). A status that cannot be read leaves no
     * club to offer.
     */
    public Observable<UnsubscribeFlow.UnsubscribeResult> cancelAllSubscription(Provider<UnsubscribeFlow> unsubscribeFlowProvider) {
        return subscriptionClubStatusSource.asObservable(SubscriptionClubStatusSource.CachePolicy.CACHED, new EmptyHandler())
                .asObservable()
                .take(1)
                .flatMap(result -> {
                    String club = null;
                    if (result.isSuccess() && result.get().getSubscribedClubOrFirst() != null) {
                        club = result.get().getSubscribedClubOrFirst().club;
                    }
                    return unsubscribeFlowProvider.get().cancelSubscription(club);
                });
    }

    /**
     * The user's status in the clubs, once: fetched from the backend when forceFetch is set,
     * else the kept copy where there is one. Errors when it cannot be had.
     */
    public Observable<SubscriptionClubListData.SubscriptionClubList> getSubscriptionStatus(Provider<SubscriptionClubStatusSource> subscriptionClubStatusSourceProvider, boolean forceFetch) {
        SubscriptionClubStatusSource.CachePolicy policy = forceFetch
                ? SubscriptionClubStatusSource.CachePolicy.NOT_CACHED
                : SubscriptionClubStatusSource.CachePolicy.CACHED;
        return subscriptionClubStatusSourceProvider.get()
                .asObservable(policy, new EmptyHandler())
                .asObservable()
                .compose(Result.asThrows())
                .take(1);
    }
}
