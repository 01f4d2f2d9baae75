/*
 * Request and answer types for cancelling a subscription. The request names it by id and
 * SubscriptionType. The answer gives a CancelOrderResult and, when the cancel must be done by
 * hand, the URL the user has to open.
 */
package se.pridatro.market.v2.com.sweb.requests;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Cancels the user's subscription.
 */
public class SubscriptionCancelResource extends SwebResource<SubscriptionCancelResource.SubscriptionCancelReq, SubscriptionCancelResource.SubscriptionCancelResp> {

    public SubscriptionCancelResource() {
        super(SubscriptionCancelReq.class, SubscriptionCancelResp.class);
    }

    public enum CancelOrderResult {
        Cancelled,
        NothingToCancel,
        CancelFailed,
        /** The user has to cancel on a page of the payment provider (redirectUrl). */
        RequireManualCancel
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("SubscriptionCancelReq")
    public static class SubscriptionCancelReq {
        /**
         * This id and subscriptionType name the subscription together, the same pair that
         * ProductInfo uses for a subscription product.
         */
        public String subscriptionId;
        public PaymentInfoResource.SubscriptionType subscriptionType;

        public SubscriptionCancelReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("SubscriptionCancelResp")
    public static class SubscriptionCancelResp {
        public CancelOrderResult result;
        /**
         * Only meaningful when result is RequireManualCancel, so callers check result before
         * opening it.
         */
        public String redirectUrl;

        public SubscriptionCancelResp() {
        }
    }
}
