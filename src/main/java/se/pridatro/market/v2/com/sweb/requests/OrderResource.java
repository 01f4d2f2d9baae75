/*
 * Request and answer types for placing an order. OrderReq names the product by its type and
 * ProductInfo and picks a payment method, and OrderResp carries an OrderResult. Both classes are
 * passed to SwebResource as this resource's request and response types.
 */
package se.pridatro.market.v2.com.sweb.requests;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Places an order for a product with a payment method.
 */
public class OrderResource extends SwebResource<OrderResource.OrderReq, OrderResource.OrderResp> {

    public OrderResource() {
        super(OrderReq.class, OrderResp.class);
    }

    /**
     * PreparePurchaseResp also uses OrderResult as its result type, so a new constant reaches both
     * answers.
     */
    public enum OrderResult {
        Ok,
        AlreadyPurchased,
        /** The payment has not been made. */
        NotPaid,
        Failed
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("OrderReq")
    public static class OrderReq {
        public PaymentInfoResource.ProductType productType;
        public PaymentInfoResource.ProductInfo productInfo;
        public PaymentInfoResource.PaymentMethod paymentMethod;

        public OrderReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("OrderResp")
    public static class OrderResp {
        public OrderResult orderResult;

        public OrderResp() {
        }
    }
}
