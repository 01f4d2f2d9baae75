/*
 * Request and answer types for the user's status in the subscription clubs. The request carries no
 * fields. The answer subclasses SubscriptionClubListData.SubscriptionClubList, so it can be passed
 * wherever that list is expected.
 */
package se.pridatro.market.v2.com.sweb.requests;

import se.pridatro.market.v2.model.data.SubscriptionClubListData;
import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * The user's standing in each subscription club; the answer is a SubscriptionClubList.
 */
public class SubscriptionClubStatusResource extends SwebResource<SubscriptionClubStatusResource.SubscriptionClubStatusReq, SubscriptionClubStatusResource.SubscriptionClubStatusResp> {

    public SubscriptionClubStatusResource() {
        super(SubscriptionClubStatusReq.class, SubscriptionClubStatusResp.class);
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("SubscriptionClubStatusReq")
    public static class SubscriptionClubStatusReq {
        public SubscriptionClubStatusReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("SubscriptionClubStatusResp")
    public static class SubscriptionClubStatusResp extends SubscriptionClubListData.SubscriptionClubList {
        /**
         * Gson uses a no-argument constructor when one exists, creating the answer this way before
         * it fills the inherited list fields.
         */
        public SubscriptionClubStatusResp() {
        }
    }
}
