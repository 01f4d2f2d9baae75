package se.pridatro.market.v2.com.sweb.requests;

import java.util.List;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * The price of a product (an app or a subscription club) and how it can be paid.
 */
public class PaymentInfoResource extends SwebResource<PaymentInfoResource.PaymentInfoReq, PaymentInfoResource.PaymentInfoResp> {

    public PaymentInfoResource() {
        super(PaymentInfoReq.class, PaymentInfoResp.class);
    }

    public enum ProductType {
        Subscription,
        App
    }

    public enum SubscriptionType {
        Subscription_Club
    }

    public enum PaymentMethod {
        /** A payment web page. */
        WemPayment,
        /** A premium SMS. */
        Sms
    }

    /**
     * Which product: a subscription (type and id) or an app (appId).
     */
    public static class ProductInfo {
        public SubscriptionType subscriptionType;
        public String subscriptionId;
        public Integer appId;

        public ProductInfo() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("PaymentInfoReq")
    public static class PaymentInfoReq {
        public ProductType productType;
        public ProductInfo productInfo;

        public PaymentInfoReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("PaymentInfoResp")
    public static class PaymentInfoResp {
        public Double price;
        public String priceDisplayString;
        public List<PaymentMethod> paymentMethods;
        /** Whether the user already owns the product. */
        public Boolean purchased;

        public PaymentInfoResp() {
        }
    }
}
