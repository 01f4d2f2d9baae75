package se.pridatro.market.v2.gui.activitys;

import android.os.Bundle;

import se.pridatro.market.core.R;

/**
 * The settings screen (gui.menu.Settings and appstore://settings open it). What it shows comes
 * from its screen module's manager (gui.modules.SettingsActivityModule, by name) when there is one.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Settings);
    }
}
