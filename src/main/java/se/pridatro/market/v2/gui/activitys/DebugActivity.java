/*
 * Builds the about screen in code: one padded TextView listing the version name and code,
 * application id, flavor and build type, added to the view with id content.
 */
package se.pridatro.market.v2.gui.activitys;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import se.pridatro.market.core.R;
import se.pridatro.snakebyte.BuildConfig;

/**
 * The about screen (appstore://about): the app's version and ids, from BuildConfig.
 */
public class DebugActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.About);
        TextView text = new TextView(this);
        // 16dp turned into pixels by the screen density; at density 2.0 this is 32px, and the cast
        // drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("Version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")\n"
                + "Application id: " + BuildConfig.APPLICATION_ID + "\n"
                + "Flavor: " + BuildConfig.FLAVOR + "\n"
                + "Build type: " + BuildConfig.BUILD_TYPE);
        ((ViewGroup) findViewById(R.id.content)).addView(text);
    }
}
