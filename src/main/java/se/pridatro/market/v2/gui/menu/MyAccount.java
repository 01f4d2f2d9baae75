package se.pridatro.market.v2.gui.menu;

import android.content.Context;

import javax.inject.Inject;

import se.pridatro.market.core.R;

/**
 * Menu entry for the user's account: the settings screen, where the account is connected
 * (deep link appstore://settings).
 */
public class MyAccount extends DeepLinkMenuProvider {

    @Inject
    public MyAccount(Context context) {
        super(context, R.id.my_account, R.string.My_account, "settings");
    }
}
