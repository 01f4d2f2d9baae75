package se.pridatro.market.v2.gui.menu;

import android.content.Context;

import javax.inject.Inject;

import se.pridatro.market.core.R;

/**
 * Menu entry for the user's family and friends: the start page's list of them (deep link
 * appstore://myfriend).
 */
public class MyFamily extends DeepLinkMenuProvider {

    @Inject
    public MyFamily(Context context) {
        super(context, R.id.my_family, R.string.My_family, "myfriend");
    }
}
