package se.pridatro.market.v2.services;

import android.app.IntentService;

import se.pridatro.market.v2.application.InjectionApplication;

/**
 * Base for the app's IntentServices: the subclass gets its @Inject members from the application's
 * graph in onCreate, before any onHandleIntent runs. The subclass must be listed in a module's
 * injects.
 */
public abstract class BaseIntentService extends IntentService {

    public BaseIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        InjectionApplication application = InjectionApplication.getApplication(this);
        application.inject(this, application.getModules(this, this));
    }
}
