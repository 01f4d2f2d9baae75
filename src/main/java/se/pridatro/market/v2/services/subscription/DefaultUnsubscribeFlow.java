/*
 * Runs the cancel-subscription conversation for a club: it reads the cached club status, asks the
 * user to confirm, cancels every club listed in a freshly fetched store config, refetches the
 * status and reports the outcome in a final dialog. The dialogs and the spinner run on the main
 * thread and the backend requests on the io scheduler, and the stream hops between them in a fixed
 * order. A not-subscribed user is instead offered to join, and either path can hand over to the
 * subscribe flow. The returned observable emits one UnsubscribeResult, or CANCEL when the user
 * backs out.
 */
package se.pridatro.market.v2.services.subscription;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Provider;

import kotlin.Pair;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.PaymentInfoResource;
import se.pridatro.market.v2.com.sweb.requests.SubscriptionCancelResource;
import se.pridatro.market.v2.gui.dialogs.LoadingSpinnerDialogManager;
import se.pridatro.market.v2.model.data.StoreConfigData;
import se.pridatro.market.v2.model.data.SubscriptionClubListData;
import se.pridatro.market.v2.model.errorhandler.gui.AskUserAboutRetry;
import se.pridatro.market.v2.model.errorhandler.gui.BlockingActionErrorHandler;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerNames;
import se.pridatro.market.v2.services.applandtracker.TrackingType;
import se.pridatro.market.v2.util.resultset.Result;

public class DefaultUnsubscribeFlow implements UnsubscribeFlow {
    private final PridatroTracker pridatroTracker;
    private final ServiceProvider serviceProvider;
    private final SwebConfiguration serviceProviderConfiguration;
    private final SubscriptionClubStatusSource subscriptionClubStatusSource;
    private final StoreConfigSource storeConfigSource;
    /**
     * Resolved only when the user picks JoinClub, in either the not-subscribed dialog or the final
     * unsubscribed dialog.
     */
    private final Provider<SubscribeFlow> subscribeFlowProvider;
    private final Context context;

    @Inject
    DefaultUnsubscribeFlow(Context context,
                           ServiceProvider serviceProvider,
                           SwebConfiguration serviceProviderConfiguration,
                           StoreConfigSource storeConfigSource,
                           SubscriptionClubStatusSource subscriptionClubStatusSource,
                           Provider<SubscribeFlow> subscribeFlowProvider,
                           PridatroTracker pridatroTracker) {
        this.context = context;
        this.serviceProvider = serviceProvider;
        this.storeConfigSource = storeConfigSource;
        this.serviceProviderConfiguration = serviceProviderConfiguration;
        this.subscriptionClubStatusSource = subscriptionClubStatusSource;
        this.subscribeFlowProvider = subscribeFlowProvider;
        this.pridatroTracker = pridatroTracker;
    }


    @Override
    public Observable<UnsubscribeFlow.UnsubscribeResult> cancelSubscription(final String club) {
        // A status that cannot be loaded is treated as not subscribed, so the user gets the join
        // offer instead of an error.
        return subscriptionClubStatusSource.asObservable(SubscriptionClubStatusSource.CachePolicy.CACHED, new BlockingActionErrorHandler(this.context))
            .asObservable()
            .compose(Result.asThrows())
            .map(SubscriptionClubListData.SubscriptionClubList::getSubscribedClubOrFirst)
            .map(it -> it.status == SubscriptionClubListData.SubscriptionClubStatus.SUBSCRIBED)
            .onErrorReturn(ex -> false)
            .flatMap(it -> it ? this.unsubscribeUser(club) : this.userNotSubscribed(club))
            .doOnNext(it -> {
                // Only a plain unsubscribe is tracked as a cancel event; unsubscribing and then
                // joining again is not.
                if (it != null) {
                    switch (it) {
                        case USER_UNSUBSCRIBED:
                            pridatroTracker.track(TrackingType.EVENT, PridatroTrackerNames.SUBSCRIPTION_CANCEL);
                            break;
                        case USER_UNSUBSCRIBED_AND_SUBSCRIBED:
                            break;

                    }
                }
            })
            .doOnNext(it -> InjectionApplication.getActivityLifecycle(this.context).fireCustomEvent("event_subscription"))
            .defaultIfEmpty(UnsubscribeFlow.UnsubscribeResult.CANCEL);
    }

    /**
     * Offers to join the club. JoinClub starts the subscribe flow, and the result stays
     * USER_UNSUBSCRIBED_AND_SUBSCRIBED whatever that flow emits. A Cancel click or back-out
     * (BUTTON_NEUTRAL) gives CANCEL.
     */
    private Observable<UnsubscribeFlow.UnsubscribeResult> userNotSubscribed(String club) {
        return showDialog(R.string.You_are_not_subscribe_Do_you_want_to_join_the_club, R.string.JoinClub, R.string.Cancel)
                .map(it -> it == DialogInterface.BUTTON_POSITIVE ? UnsubscribeFlow.UnsubscribeResult.USER_UNSUBSCRIBED_AND_SUBSCRIBED : UnsubscribeFlow.UnsubscribeResult.CANCEL)
                .flatMap(it -> {
                            if (it == UnsubscribeFlow.UnsubscribeResult.USER_UNSUBSCRIBED_AND_SUBSCRIBED) {
                                return subscribeFlowProvider
                                        .get()
                                        .setClub(club)
                                        .start()
                                        .map(a -> it);
                            }
                    return Observable.just(it);
                });
    }

    /**
     * Any answer but "Yes", including dismissal, is filtered out. That leaves the stream empty,
     * which cancelSubscription turns into CANCEL.
     */
    private Observable<UnsubscribeFlow.UnsubscribeResult> unsubscribeUser(String club) {
        // "Yes" is placed on the negative button
        return showDialog(R.string.Are_you_sure_you_want_to_unsubscribe, R.string.No, R.string.Yes)
                .filter(it -> it == DialogInterface.BUTTON_NEGATIVE)
                .doOnNext(it -> new LoadingSpinnerDialogManager(InjectionApplication.getActivity(this.context))
                                .showDialog("unsubscribe")
                )
                // The answer comes on the main thread; the requests go to the backend off it.
                .observeOn(Schedulers.io())
                // One result for all clubs, so one refetch and one result dialog follow: a failure
                // wins, then any result but NothingToCancel; no club at all is NothingToCancel.
                .flatMap(it ->
                        this.cancelAllSubscription()
                                .reduce(SubscriptionCancelResource.CancelOrderResult.NothingToCancel, (a, b) ->
                                        a == SubscriptionCancelResource.CancelOrderResult.NothingToCancel
                                                || b == SubscriptionCancelResource.CancelOrderResult.CancelFailed ? b : a)
                                .toObservable()
                                .map(a -> new Pair<>(a, UnsubscribeFlow.UnsubscribeResult.USER_UNSUBSCRIBED)))
                .flatMap(it -> {
                    // The fresh status request is only built here; it is subscribed after the
                    // spinner is hidden. NOT_CACHED forces a backend read, and AskUserAboutRetry
                    // lets the user retry a failure.
                    Observable<Result<SubscriptionClubListData.SubscriptionClubList>> s = subscriptionClubStatusSource.asObservable(SubscriptionClubStatusSource.CachePolicy.NOT_CACHED, new AskUserAboutRetry(this.context)).asObservable();
                    return Observable.just(new Pair<>(it.getFirst(), s));
                })
                // The spinner is hidden on the main thread, after its own showing.
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> new LoadingSpinnerDialogManager(InjectionApplication.getActivity(this.context))
                        .hideDialog("unsubscribe")
                )
                .doOnNext(it -> new LoadingSpinnerDialogManager(InjectionApplication.getActivity(this.context))
                        .hideDialog("unsubscribe")
                )
                .observeOn(Schedulers.io())
                .flatMap(it -> it.getSecond()
                        .map(r -> {
                            // Turns the refetched status into an eligibility value. A failed read
                            // or no subscribed club gives NOT_A_MEMBER. A first subscribed club
                            // already marked cancelled gives CANCELLED_AND_STILL_ELIGIBLE, and any
                            // other subscribed club gives MEMBER.
                            if (r.isSuccess() && r.get().isSubscribedToAnyClub()) {
                                if (r.get().getFirstSubscribedClub().subscriptionCancelled) {
                                    return new Pair<>(it.getFirst(), SubscriptionClubListData.SubscriptionClubData.Eligibility.CANCELLED_AND_STILL_ELIGIBLE);
                                }
                                return new Pair<>(it.getFirst(), SubscriptionClubListData.SubscriptionClubData.Eligibility.MEMBER);
                            }
                            return new Pair<>(it.getFirst(), SubscriptionClubListData.SubscriptionClubData.Eligibility.NOT_A_MEMBER);
                        }))
                .flatMap(res -> {
                    // Picks the final dialog, with the cancel result checked before eligibility.
                    // For example, CancelFailed shows the failure text even when the status still
                    // reads MEMBER. MEMBER and CANCELLED_AND_STILL_ELIGIBLE share one text. Only
                    // the NOT_A_MEMBER dialog has a JoinClub button, so only it can yield
                    // USER_UNSUBSCRIBED_AND_SUBSCRIBED.
                    SubscriptionCancelResource.CancelOrderResult r = res.getFirst();
                    SubscriptionClubListData.SubscriptionClubData.Eligibility s = res.getSecond();
                    return
                            (r == SubscriptionCancelResource.CancelOrderResult.NothingToCancel ?
                                showDialog(R.string.You_have_no_active_subscription_and_no_money_are_charged, 0, R.string.OK)
                                            : r == SubscriptionCancelResource.CancelOrderResult.CancelFailed ?
                                                showDialog(R.string.Failed_to_cancel_subscription__Please_contact_our, 0, R.string.OK)
                                                    : s == SubscriptionClubListData.SubscriptionClubData.Eligibility.MEMBER ?
                                                        showDialog(R.string.You_are_unsubscribed_You_are_still_able_to_play_until_the_subscription_period_ends, 0, R.string.OK)
                                                        : s == SubscriptionClubListData.SubscriptionClubData.Eligibility.CANCELLED_AND_STILL_ELIGIBLE ?
                                                            showDialog(R.string.You_are_unsubscribed_You_are_still_able_to_play_until_the_subscription_period_ends, 0, R.string.OK)
                                                            : showDialog(R.string.You_are_unsubscribed, R.string.JoinClub, R.string.OK))
                                    .map(i -> i == DialogInterface.BUTTON_POSITIVE ?
                                                    UnsubscribeFlow.UnsubscribeResult.USER_UNSUBSCRIBED_AND_SUBSCRIBED :
                                                    UnsubscribeFlow.UnsubscribeResult.USER_UNSUBSCRIBED);
                })
                .flatMap(it -> {
                                    // The subscribe flow's own output is discarded; its emission
                                    // only carries the chosen result onward.
                                    if (it == UnsubscribeFlow.UnsubscribeResult.USER_UNSUBSCRIBED_AND_SUBSCRIBED) {
                                        return subscribeFlowProvider.get().setClub(club).start().map(a -> it);
                                    }
                                    return Observable.just(it);
                                }
                );
    }

    /**
     * Wraps an AlertDialog in an observable of the pressed button constant. A button id of 0
     * leaves that button out. Back or outside-touch cancel emits BUTTON_NEUTRAL. Because of
     * subscribeOn the builder runs on the main thread. firstOrError keeps only the first answer,
     * so the observable completes after one click.
     */
    private Observable<Integer> showDialog(int message,
                                           @StringRes int positiveButton,
                                           @StringRes int negativeButton) {
        return Observable.<Integer>create(emitter -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InjectionApplication.getActivity(this.context))
                            .setMessage(message)
                            .setTitle("")
                            .setOnCancelListener(d -> emitter.onNext(DialogInterface.BUTTON_NEUTRAL));
                    if (positiveButton != 0) {
                        builder.setPositiveButton(positiveButton, (d, i) -> emitter.onNext(DialogInterface.BUTTON_POSITIVE));
                    }
                    if (negativeButton != 0) {
                        builder.setNegativeButton(negativeButton, (d, i) -> emitter.onNext(DialogInterface.BUTTON_NEGATIVE));
                    }
                    builder.show();
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .firstOrError()
                .toObservable();
    }

    /**
     * Emits one CancelOrderResult per club in the store config's subscriptionClubs. An empty list
     * emits nothing, which the reducer in unsubscribeUser reads as NothingToCancel. After each
     * cancel the status source is marked old, so later cached reads know it has changed.
     */
    private Observable<SubscriptionCancelResource.CancelOrderResult> cancelAllSubscription() {
        return this.getStoreConfig()
                .flatMap(it -> Observable.fromIterable(it.subscriptionClubs))
                .flatMap(it -> this.cancelSubscriptionByTypeAndName(PaymentInfoResource.SubscriptionType.Subscription_Club, it.club))
                .flatMap(it -> this.subscriptionClubStatusSource.setIsOld().map(a -> it))
                .flatMap(it -> {
                    // A manual cancel with a redirect URL opens it in a viewer activity posted to
                    // the main looper. A failure to start the activity is only logged, and the
                    // result still flows on.
                    if (it.result == SubscriptionCancelResource.CancelOrderResult.RequireManualCancel) {
                        if (!TextUtils.isEmpty(it.redirectUrl)) {
                                new Handler(Looper.getMainLooper())
                                        .post(() -> {
                                              try {
                                                  context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(it.redirectUrl)));
                                        } catch (Exception ex) {
                                            Logger.remote().ERROR.log(ex);
                                        }
                        });
                        }
                    }
                    return Observable.just(it.result);
                });
    }

    /**
     * Builds one cancel request and keeps only the first response. A request that completes
     * without a response surfaces as an error from firstOrError.
     */
    private Observable<SubscriptionCancelResource.SubscriptionCancelResp> cancelSubscriptionByTypeAndName(PaymentInfoResource.SubscriptionType subscriptionType, String subscriptionId) {
        SubscriptionCancelResource.SubscriptionCancelReq req = new SubscriptionCancelResource.SubscriptionCancelReq();
        req.subscriptionId = subscriptionId;
        req.subscriptionType = subscriptionType;
        return this.serviceProvider
                .performRequest(SubscriptionCancelResource.class,
                        req,
                        new BlockingActionErrorHandler(this.context),
                        this.serviceProviderConfiguration)
                .firstOrError()
                .toObservable();
    }

    /**
     * Force-fetch is set before the source is taken, so the club list reflects the backend and not
     * a stale cache; only the first config is used.
     */
    private Observable<StoreConfigData> getStoreConfig() {
        this.storeConfigSource.setForceFetch(true);
        return this.storeConfigSource.asSource(new BlockingActionErrorHandler(this.context))
                .asObservable()
                .compose(Result.asThrows())
                .firstOrError()
                .toObservable();
    }

}
