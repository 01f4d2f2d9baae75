package se.pridatro.market.v2.com.sweb.requests;

import java.util.List;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * The signed-in user's accounts as the store shows them (empty when nobody is signed in).
 */
public class AccountInfoResource extends SwebResource<AccountInfoResource.AccountInfoReq, AccountInfoResource.AccountInfoResp> {

    public AccountInfoResource() {
        super(AccountInfoReq.class, AccountInfoResp.class);
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("AccountInfoReq")
    public static class AccountInfoReq {
        public AccountInfoReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("AccountInfoResp")
    public static class AccountInfoResp {
        public List<AccountInfos> accountInfos;

        public AccountInfoResp() {
        }

        /**
         * One account: the name shown, a second line under it, and the avatar image.
         */
        public static class AccountInfos {
            public String displayName;
            public String displayNameSub;
            public String avatarUri;

            public AccountInfos() {
            }
        }
    }
}
