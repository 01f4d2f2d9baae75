package se.pridatro.market.v2.com.sweb.requests;

import java.util.List;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Readies the purchase of a product: per payment method, the page (or action) that takes the
 * payment and the URIs it returns to.
 */
public class PreparePurchaseResource extends SwebResource<PreparePurchaseResource.PreparePurchaseReq, PreparePurchaseResource.PreparePurchaseResp> {

    public PreparePurchaseResource() {
        super(PreparePurchaseReq.class, PreparePurchaseResp.class);
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("PreparePurchaseReq")
    public static class PreparePurchaseReq {
        public PaymentInfoResource.ProductType productType;
        public PaymentInfoResource.ProductInfo productInfo;

        public PreparePurchaseReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("PreparePurchaseResp")
    public static class PreparePurchaseResp {
        public OrderResource.OrderResult orderResult;
        public List<PreparePurchaseInfo> preparePurchaseInfo;

        public PreparePurchaseResp() {
        }

        /**
         * One way to pay.
         */
        public static class PreparePurchaseInfo {
            public PaymentInfoResource.PaymentMethod paymentMethod;
            public PaymentAction paymentAction;

            public PreparePurchaseInfo() {
            }
        }

        /**
         * The payment page and the URIs it goes to when the payment succeeds or fails.
         */
        public static class PaymentAction {
            public String uri;
            public String successCallbackUri;
            public String failureCallbackUri;

            public PaymentAction() {
            }
        }
    }
}
