package se.pridatro.market.v2.application;

import android.app.Activity;
import android.content.Context;

import javax.inject.Singleton;

import dagger.Provides;
import se.pridatro.market.v2.gui.activitys.Lifecycle;

/**
 * The bindings of one activity: the Activity itself, which also stands for Context in its graph,
 * and its Lifecycle. overrides = true lets Context replace the application's Context.
 * The default ActivityManager comes from its @Inject constructor; a screen's own module overrides it.
 */
@dagger.Module(complete = false, library = true, overrides = true)
public class DefaultActivityModule {

    private final Activity activity;

    public DefaultActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    Activity provideActivity() {
        return activity;
    }

    @Provides
    Context provideContext() {
        return activity;
    }

    /** One Lifecycle per activity, also for the graphs its components build later. */
    @Provides
    @Singleton
    Lifecycle provideLifecycle() {
        if (activity instanceof Lifecycle.HasLifecycle) {
            Lifecycle lifecycle = ((Lifecycle.HasLifecycle) activity).getPridatroLifecycle();
            if (lifecycle != null) {
                return lifecycle;
            }
        }
        return new Lifecycle();
    }
}
