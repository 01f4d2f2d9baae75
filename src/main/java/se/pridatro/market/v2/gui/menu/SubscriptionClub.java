package se.pridatro.market.v2.gui.menu;

import android.content.Context;

import javax.inject.Inject;

import se.pridatro.market.core.R;

/**
 * Menu entry that opens the subscription club page (deep link appstore://club).
 */
public class SubscriptionClub extends DeepLinkMenuProvider {

    @Inject
    public SubscriptionClub(Context context) {
        super(context, R.id.subscription_club, R.string.Subscription_club, "club");
    }
}
