/*
 * Request and answer types for signing the session's user in. SocialConnectReq holds the fields of
 * every sign-in way, and accountType says which set applies: FACEBOOK, ONE_TIME_TOKEN or
 * SIGNED_USER_ID from StoreConfigResource. The answer holds only a SocialConnectResult.
 */
package se.pridatro.market.v2.com.sweb.requests;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Signs the session's user in: with a Facebook access token, a one-time token, or a signed
 * user id (user, timestamp, key, signature).
 */
public class SocialConnectResource extends SwebResource<SocialConnectResource.SocialConnectReq, SocialConnectResource.SocialConnectResp> {

    public SocialConnectResource() {
        super(SocialConnectReq.class, SocialConnectResp.class);
    }

    public enum SocialConnectResult {
        OK,
        INVALID_CREDENTIALS
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("SocialConnectReq")
    public static class SocialConnectReq {
        /**
         * Only the fields of the chosen way are filled and the others stay null; all of them are
         * Strings, so the timestamp travels as text.
         */
        public String fbAccessToken;
        public String oneTimeToken;
        public String user;
        public String timestamp;
        public String key;
        public String signature;
        public StoreConfigResource.AccountType accountType;

        public SocialConnectReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("SocialConnectResp")
    public static class SocialConnectResp {
        public SocialConnectResult result;

        public SocialConnectResp() {
        }

        @Override
        public String toString() {
            // Only result is printed because it is the answer's only field.
            return "SocialConnectResp{result=" + result + "}";
        }
    }
}
