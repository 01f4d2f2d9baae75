package se.pridatro.market.v2.gui.menu;

import android.content.Context;

import javax.inject.Inject;

import se.pridatro.market.core.R;

/**
 * Menu entry that opens the user's apps (deep link appstore://myapps).
 */
public class MyApps extends DeepLinkMenuProvider {

    @Inject
    public MyApps(Context context) {
        super(context, R.id.my_apps, R.string.My_apps, "myapps");
    }
}
