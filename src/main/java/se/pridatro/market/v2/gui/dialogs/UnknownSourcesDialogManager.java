package se.pridatro.market.v2.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.util.SimpleActivityLifecycleCallbacks;
import se.pridatro.market.v2.util.apk.UnknownSources;

/**
 * Shows a dialog on the activity in front (or on the next one that comes to the front) that asks
 * the user to allow installs from unknown sources and opens the settings for it. When the user
 * comes back to the app and installs are allowed, the retry intent is sent.
 */
public class UnknownSourcesDialogManager implements UnknownSourcesDialogManagerInterface {

    private final Context context;
    private final UnknownSources unknownSources;

    @Inject
    public UnknownSourcesDialogManager(Context context, UnknownSources unknownSources) {
        this.context = context;
        this.unknownSources = unknownSources;
    }

    @Override
    public void show(final PendingIntent retryIntent) {
        Activity activity = InjectionApplication.getActivity(context);
        if (activity != null && !activity.isFinishing()) {
            showDialog(activity, retryIntent);
        } else {
            // No screen of the app is in front: ask as soon as one is.
            onNextResumedActivity(resumed -> showDialog(resumed, retryIntent));
        }
    }

    private void showDialog(final Activity activity, final PendingIntent retryIntent) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.unknown_sources_title)
                .setMessage(R.string.unknown_sources_message)
                .setPositiveButton(R.string.unknown_sources_open_settings, (dialog, which) -> {
                    onNextResumedActivity(resumed -> retryIfAllowed(retryIntent));
                    try {
                        activity.startActivity(unknownSources.getSettingsIntent());
                    } catch (ActivityNotFoundException e) {
                        Logger.remote().ERROR.log(e);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void retryIfAllowed(PendingIntent retryIntent) {
        if (unknownSources.isUnknownSourcesEnabled()) {
            try {
                retryIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Logger.remote().ERROR.log(e);
            }
        }
    }

    private void onNextResumedActivity(final OnResumed onResumed) {
        final Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                application.unregisterActivityLifecycleCallbacks(this);
                onResumed.run(activity);
            }
        });
    }

    private interface OnResumed {
        void run(Activity activity);
    }
}
