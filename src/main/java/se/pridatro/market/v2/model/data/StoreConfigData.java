package se.pridatro.market.v2.model.data;

import java.util.ArrayList;
import java.util.List;

import se.pridatro.market.v2.com.sweb.requests.PaymentInfoResource;

/**
 * Configuration of the store as the backend hands it out: sign-in and push ids, payment and
 * parental-control settings, the subscription clubs and the query strings for tile images.
 */
public class StoreConfigData {

    /**
     * Shared stand-in for "no image query parameters"; compared by identity.
     */
    public static final ImageQueryParams EMPTY_IMAGE_QUERY_PARAMS = new ImageQueryParams();

    public String facebookApplicationId;

    public boolean paymentPasswordResetEnabled;

    public String gcmSenderId;

    public Boolean isParentalControlActivated;

    public List<PaymentInfoResource.PaymentMethod> paymentTypes = new ArrayList<>();

    public List<SubscriptionClubData> subscriptionClubs = new ArrayList<>();

    public ImageQueryParams imageQueryParams;

    /**
     * Query strings put on the image URIs of tiles, for example to ask the CDN for a size.
     */
    public static class ImageQueryParams {
        public String appTilePromoUri;
        public String appTileIconUri;
        public String imageTileImgUri;
    }

    /**
     * A subscription club the store offers.
     */
    public static class SubscriptionClubData {
        public String club;
    }
}
