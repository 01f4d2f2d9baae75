/*
 * Request and answer types for reading the store configuration. The request has no fields, and the
 * answer subclasses StoreConfigData, so its fields are read straight into that model.
 */
package se.pridatro.market.v2.com.sweb.requests;

import se.pridatro.market.v2.model.data.StoreConfigData;
import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * The store's configuration; the answer is a StoreConfigData.
 */
public class StoreConfigResource extends SwebResource<StoreConfigResource.StoreConfigReq, StoreConfigResource.StoreConfigResp> {

    public StoreConfigResource() {
        super(StoreConfigReq.class, StoreConfigResp.class);
    }

    /**
     * How a user signs in.
     */
    public enum AccountType {
        /**
         * The three types match the credential fields of SocialConnectResource.SocialConnectReq,
         * which takes this enum as its accountType.
         */
        FACEBOOK,
        ONE_TIME_TOKEN,
        SIGNED_USER_ID
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("StoreConfigReq")
    public static class StoreConfigReq {
        public StoreConfigReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("StoreConfigResp")
    public static class StoreConfigResp extends StoreConfigData {
        public StoreConfigResp() {
        }
    }
}
