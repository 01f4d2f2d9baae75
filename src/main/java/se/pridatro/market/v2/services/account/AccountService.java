package se.pridatro.market.v2.services.account;

import android.content.Context;

import javax.inject.Inject;

/**
 * The account of the user of this device, for screens: the stored account info.
 */
public class AccountService {

    /**
     * Local broadcast sent when the user signs in another way (Facebook, a subscription): the
     * screens then build their account-dependent menu entries anew.
     */
    public static final String ACCOUNT_CHANGED_ACTION = "ACCOUNT_CHANGED_ACTION";

    private final PersistentAccountInfo accountInfo;

    @Inject
    public AccountService(Context context) {
        this.accountInfo = new PersistentAccountInfo(context);
    }

    /**
     * The user id the backend session belongs to, or null when none is known yet.
     */
    public String getUserId() {
        return accountInfo.getUserId();
    }
}
