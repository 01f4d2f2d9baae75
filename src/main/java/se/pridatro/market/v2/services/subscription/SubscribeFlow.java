/*
 * Runs one subscription to a club and reports the user's status afterwards. start resolves the
 * club name, either the one from setClub or the first in the store config, fetched with silent
 * retries on an io thread. It then waits for the first of two signals: a WemSubscribeStatus event
 * for that club, or a WemSubscribeActivity finishing. Both listeners are attached in the same
 * subscription that opens the screen. After the first signal it asks the backend, without cache,
 * for the club's status. A missing status or a failed request yields NOT_SUBSCRIBED.
 */
package se.pridatro.market.v2.services.subscription;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.v2.gui.activitys.purchase.WemSubscribeActivity;
import se.pridatro.market.v2.gui.modules.WemSubscribeActivityModule;
import se.pridatro.market.v2.gui.modules.WemSubscribeStatus;
import se.pridatro.market.v2.model.data.StoreConfigData;
import se.pridatro.market.v2.model.data.SubscriptionClubListData;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.model.errorhandler.SilentRetry;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;
import se.pridatro.market.v2.util.SimpleActivityLifecycleCallbacks;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * Lets the user subscribe to a club: opens the subscription screen (WemSubscribeActivity) and,
 * once the screen reports or closes, asks the backend whether the user is now subscribed.
 */
public class SubscribeFlow {

    private final Context context;
    private final StoreConfigSource storeConfigSource;
    private final SubscriptionClubStatusSource subscriptionClubStatusSource;
    private final Provider<WemSubscribeActivityModule.IntentWrapper> intentWrapperProvider;
    /**
     * Mutable, and read when start() is called, so setClub must come before start().
     */
    private String club;

    @Inject
    public SubscribeFlow(Context context,
                         StoreConfigSource storeConfigSource,
                         SubscriptionClubStatusSource subscriptionClubStatusSource,
                         Provider<WemSubscribeActivityModule.IntentWrapper> intentWrapperProvider) {
        this.context = context;
        this.storeConfigSource = storeConfigSource;
        this.subscriptionClubStatusSource = subscriptionClubStatusSource;
        this.intentWrapperProvider = intentWrapperProvider;
    }

    /**
     * The club to join; without one (or null) the store config's first club.
     */
    public SubscribeFlow setClub(String club) {
        this.club = club;
        return this;
    }

    /**
     * On subscription opens the subscription screen, then emits the user's status in the club once
     * (as the backend reports it; NOT_SUBSCRIBED when the backend cannot be asked) and completes.
     * Errors when the store has no club.
     */
    public Observable<SubscriptionClubListData.SubscriptionClubStatus> start() {
        return getClub()
                .flatMap(clubName -> {
                    // take(1) lets whichever signal comes first end the wait, and disposes the
                    // other source. That disposal unregisters the lifecycle callbacks of
                    // screenClosed.
                    Observable<Object> screenDone = Observable.merge(
                            WemSubscribeStatus.asObservable().filter(pair -> clubName.equals(pair.a)),
                            screenClosed())
                            .take(1);
                    // Each subscription to the returned Observable opens its own screen. Only the
                    // first done signal leads to a status request.
                    return screenDone
                            .doOnSubscribe(d -> openScreen(clubName))
                            .flatMap(done -> getStatus(clubName));
                });
    }

    private Observable<String> getClub() {
        if (club != null) {
            return Observable.just(club);
        }
        // Result.asThrows turns a failed config result into an error of start. take(1) keeps only
        // the first config.
        return storeConfigSource.asSource(new SilentRetry(3))
                .asObservable()
                .compose(Result.asThrows())
                .take(1)
                .map(config -> {
                    // Thrown inside map, so it reaches the subscriber as onError rather than
                    // crashing.
                    if (config.subscriptionClubs == null || config.subscriptionClubs.isEmpty()) {
                        throw new IllegalStateException("The store has no subscription club");
                    }
                    return config.subscriptionClubs.get(0).club;
                })
                .subscribeOn(Schedulers.io());
    }

    private void openScreen(String clubName) {
        StoreConfigData.SubscriptionClubData clubData = new StoreConfigData.SubscriptionClubData();
        clubData.club = clubName;
        // A new wrapper comes from the provider on each call, so two flows do not share club data
        // or start times.
        WemSubscribeActivityModule.IntentWrapper intentWrapper = intentWrapperProvider.get();
        intentWrapper.subscriptionClubData.set(clubData);
        intentWrapper.trackingStartTime.set(System.currentTimeMillis());
        // Posted to the main thread because the chain may arrive here on the io thread that
        // getClub subscribes on.
        AndroidSchedulers.mainThread().scheduleDirect(() -> intentWrapper.startActivity(context));
    }

    /**
     * Emits when a subscription screen finishes, also one that ends without publishing a result
     * (a payment confirmed after the user came back, a page that did not load).
     */
    private Observable<Object> screenClosed() {
        return Observable.create(emitter -> {
            Application application = (Application) context.getApplicationContext();
            Application.ActivityLifecycleCallbacks callbacks = new SimpleActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    // isFinishing leaves out a screen destroyed only to be recreated, such as on
                    // rotation, so a configuration change does not count as done.
                    if (activity instanceof WemSubscribeActivity && activity.isFinishing()) {
                        emitter.onNext(activity);
                    }
                }
            };
            application.registerActivityLifecycleCallbacks(callbacks);
            emitter.setCancellable(() -> application.unregisterActivityLifecycleCallbacks(callbacks));
        });
    }

    private Observable<SubscriptionClubListData.SubscriptionClubStatus> getStatus(String clubName) {
        // NOT_CACHED makes the status reflect what the screen just did, not a value read before
        // it.
        return subscriptionClubStatusSource.asObservable(SubscriptionClubStatusSource.CachePolicy.NOT_CACHED, new EmptyHandler())
                .asObservable()
                .subscribeOn(Schedulers.io())
                .take(1)
                .map(result -> {
                    // For clubName "b" and clubs [{club "b", status null}, {club "b", status
                    // SUBSCRIBED}], the first entry is skipped for its null status, and SUBSCRIBED
                    // is returned.
                    if (result.isSuccess() && result.get().subscriptionClubs != null) {
                        for (SubscriptionClubListData.SubscriptionClubData clubData : result.get().subscriptionClubs) {
                            if (clubData != null && clubName.equals(clubData.club) && clubData.status != null) {
                                return clubData.status;
                            }
                        }
                    }
                    return SubscriptionClubListData.SubscriptionClubStatus.NOT_SUBSCRIBED;
                });
    }
}
