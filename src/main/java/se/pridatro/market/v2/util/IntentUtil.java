package se.pridatro.market.v2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Helpers for the Intents that deep links lead to.
 */
public class IntentUtil {

    public IntentUtil() {
    }

    /**
     * What every deep-link Intent needs on top of its screen's extras: a new task when it is
     * started from outside an Activity (a service, a receiver or the application's context).
     */
    public Intent applyExtraDeepLinkingRules(Context context, Uri uri, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
