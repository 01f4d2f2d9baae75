package se.pridatro.market.v2.util;

import android.content.Context;

import se.pridatro.market.core.R;

/**
 * Build flags of this app: a lightweight build sends no package lists, and package logging can be
 * left out of any build.
 */
public class LightweightHelper {

    private LightweightHelper() {
    }

    /** True when the installed store apps go with the heartbeat (bool lightweight_include_package_logging). */
    public static boolean includePackageLogging(Context context) {
        return context.getResources().getBoolean(R.bool.lightweight_include_package_logging);
    }

    /** True for a lightweight build (bool lightweight_version). */
    public static boolean isLightweightVersion(Context context) {
        return context.getResources().getBoolean(R.bool.lightweight_version);
    }
}
