package se.pridatro.market.v2.model.errorhandler.gui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the Activity behind a Context, for the handlers that show something to the user.
 */
class ContextActivity {

    private ContextActivity() {
    }

    /**
     * The Activity the context is or wraps, or null (e.g. for an application or service context)
     * and for an Activity that is finishing.
     */
    static Activity of(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return activity.isFinishing() ? null : activity;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
