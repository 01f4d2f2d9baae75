package se.pridatro.market.v2.services.subscription;

import io.reactivex.Observable;

/**
 * Lets the user cancel their subscription (DefaultUnsubscribeFlow runs the dialogs and the
 * backend requests).
 */
public interface UnsubscribeFlow {

    enum UnsubscribeResult {
        /** The subscription was cancelled. */
        USER_UNSUBSCRIBED,
        /** The user ended in the subscribe flow (joined again, or joined instead). */
        USER_UNSUBSCRIBED_AND_SUBSCRIBED,
        /** The user changed their mind. */
        CANCEL
    }

    /**
     * Emits the outcome once; club is the one the subscribe flow offers to join.
     */
    Observable<UnsubscribeResult> cancelSubscription(String club);
}
