/*
 * Menu entry for ending a subscription, shown only while the user holds an active subscription
 * that has not been cancelled. onInitialize fetches the club status off the main thread and sets
 * the isVisible flag on the main thread. onClick either opens a configured support web page or
 * runs the cancellation flow and updates the flag from its result. Each background result ends
 * with refreshVisibility so the menu picks up the new flag, and errors are logged as warnings.
 */
package se.pridatro.market.v2.gui.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.MenuProvider;
import se.pridatro.market.v2.gui.modules.WebTileActivityModule;
import se.pridatro.market.v2.model.data.SubscriptionClubListData;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerNames;
import se.pridatro.market.v2.services.subscription.UnsubscribeFlow;
import se.pridatro.market.v2.util.SubscriptionFlowManager;

public class CancelSubscription extends MenuProvider {

    protected Provider<SubscriptionClubStatusSource> subscriptionClubStatusSourceProvider;
    @Inject
    SubscriptionFlowManager subscriptionManager;
    protected Provider<UnsubscribeFlow> unsubscribeFlowProvider;

    /**
     * Starts false, so the item stays hidden until a status or cancellation result arrives.
     */
    private boolean isVisible = false;

    @Inject
    public CancelSubscription(Context context,
                              Provider<SubscriptionClubStatusSource> subscriptionClubStatusSourceProvider,
                              Provider<UnsubscribeFlow> unsubscribeFlowProvider) {
        super(context);
        this.subscriptionClubStatusSourceProvider = subscriptionClubStatusSourceProvider;
        this.unsubscribeFlowProvider = unsubscribeFlowProvider;
    }

    @Override
    public boolean onClick(MenuItem menuItem) {
        String url = getContext().getString(R.string.menu_cancel_subscription_clientpage);
        // A non-empty client page URL in resources means cancellation happens on the web. The page
        // opens in the web tile activity, tracked as the support screen and without a search
        // button.
        if (!TextUtils.isEmpty(url)) {
            WebTileActivityModule.WebTileActivityManager.IntentWrapper intentWrapper = new WebTileActivityModule.WebTileActivityManager.IntentWrapper();
            intentWrapper.listId.set(url);
            intentWrapper.trackingScreenView.set(PridatroTrackerNames.SUPPORT);
            intentWrapper.includeSearchButton.set(false);
            intentWrapper.startActivity(getContext());
        } else {
            // With no URL, all subscriptions are cancelled through the flow on the io scheduler,
            // and the result is handled on the main thread.
            subscriptionManager.cancelAllSubscription(unsubscribeFlowProvider)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((cancellationStatus) -> {
                        Logger.local().INFO.log("Subscription Cancellation Result: " + cancellationStatus);
                        // USER_UNSUBSCRIBED hides the item and USER_UNSUBSCRIBED_AND_SUBSCRIBED
                        // keeps it shown. Any other result leaves the flag as it was but still
                        // refreshes.
                        if (cancellationStatus == UnsubscribeFlow.UnsubscribeResult.USER_UNSUBSCRIBED) {
                            isVisible = false;
                        } else if (cancellationStatus == UnsubscribeFlow.UnsubscribeResult.USER_UNSUBSCRIBED_AND_SUBSCRIBED) {
                            isVisible = true;
                        }
                        refreshVisibility();
                    }, Logger.w::log);
        }
        return true;
    }

    @Override
    public void onInitialize(MenuItem menuItem) {
        super.onInitialize(menuItem);

        subscriptionManager.getSubscriptionStatus(subscriptionClubStatusSourceProvider, canUseCachedVersion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((clubListData) -> {
                    // The club returned by getSubscribedClubOrFirst decides visibility. Null hides
                    // the item, and a null cancellation flag shows it only when the status is
                    // SUBSCRIBED. A non-null flag must also be false, so SUBSCRIBED with
                    // subscriptionCancelled true stays hidden.
                    if (clubListData.getSubscribedClubOrFirst() == null) {
                        isVisible = false;
                    } else if (clubListData.getSubscribedClubOrFirst().subscriptionCancelled == null) {
                        isVisible = clubListData.getSubscribedClubOrFirst().status == SubscriptionClubListData.SubscriptionClubStatus.SUBSCRIBED;
                    } else {
                        isVisible = clubListData.getSubscribedClubOrFirst().subscriptionCancelled == false &&
                                clubListData.getSubscribedClubOrFirst().status == SubscriptionClubListData.SubscriptionClubStatus.SUBSCRIBED;
                    }
                    refreshVisibility();

                }, Logger.w::log);
    }

    /**
     * Reads a boolean resource looked up by name in the app's package and passes it on as the
     * cache flag. If no such resource exists, getIdentifier gives 0 and getBoolean throws.
     */
    private boolean canUseCachedVersion() {
        return getContext()
                .getResources()
                .getBoolean(getContext().getResources().getIdentifier("force_fetch_club_status_for_menu", "bool", getContext().getPackageName()));
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public MenuItem createMenuItem(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, R.id.cancel_subscription, Menu.NONE, R.string.cancel_subscription);
        menuItem.setIcon(R.drawable.ic_cancel_black);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        return menuItem;
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }
}
