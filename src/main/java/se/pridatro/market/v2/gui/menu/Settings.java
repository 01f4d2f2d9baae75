package se.pridatro.market.v2.gui.menu;

import android.content.Context;

import javax.inject.Inject;

import se.pridatro.market.core.R;

/**
 * Menu entry that opens the settings screen (deep link appstore://settings).
 */
public class Settings extends DeepLinkMenuProvider {

    @Inject
    public Settings(Context context) {
        super(context, R.id.settings, R.string.Settings, "settings");
    }
}
