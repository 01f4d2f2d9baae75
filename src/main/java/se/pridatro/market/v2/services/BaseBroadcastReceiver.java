package se.pridatro.market.v2.services;

import android.content.BroadcastReceiver;
import android.content.Context;

import se.pridatro.market.v2.application.InjectionApplication;

/**
 * Base for the app's BroadcastReceivers: performInjection gives the subclass its @Inject members
 * from the application's graph. The subclass must be listed in a module's injects
 * (DefaultBroadcastReceiverModule).
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    protected void performInjection(Context context) {
        InjectionApplication application = InjectionApplication.getApplication(context);
        application.inject(this, application.getModules(context, this));
    }
}
