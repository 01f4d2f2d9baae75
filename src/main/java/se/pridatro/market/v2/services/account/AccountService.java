package se.pridatro.market.v2.services.account;

import android.content.Context;

import javax.inject.Inject;

/**
 * The account of the user of this device, for screens: the stored account info.
 */
public class AccountService {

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
