package se.pridatro.market.v2.application;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import dagger.ObjectGraph;
import se.pridatro.market.v2.gui.activitys.Lifecycle;
import se.pridatro.market.v2.util.SimpleActivityLifecycleCallbacks;

/**
 * The application as the injector: it knows the Dagger modules of the app and of each screen,
 * and which activity is in front.
 */
public abstract class InjectionApplication extends android.app.Application {

    private static final String MODULES_PACKAGE = "se.pridatro.market.v2.gui.modules";

    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static InjectionApplication getApplication(Context context) {
        return (InjectionApplication) context.getApplicationContext();
    }

    /** The activity in front, or null when none is. */
    public static Activity getActivity(Context context) {
        return currentActivity;
    }

    /** The lifecycle of the activity in front; a detached one when there is none. */
    public static Lifecycle getActivityLifecycle(Context context) {
        Activity activity = getActivity(context);
        if (activity instanceof Lifecycle.HasLifecycle) {
            return ((Lifecycle.HasLifecycle) activity).getPridatroLifecycle();
        }
        return new Lifecycle();
    }

    /** The modules every graph of the app holds; subclasses add theirs on top. */
    public Modules getApplicationModules(Context context) {
        return new Modules()
                .inject(new DefaultApplicationModule(context))
                .inject(new DefaultBroadcastReceiverModule(context))
                .inject(new TopListComponentModule());
    }

    public List<Object> getModules(Context context) {
        return new ArrayList<>(getApplicationModules(context).modules);
    }

    /**
     * The app's modules and, for an activity, its DefaultActivityModule and its own module:
     * gui.modules.[sub package.]NameOfTheActivityModule.
     */
    public List<Object> getModules(Context context, Object target) {
        List<Object> modules = getModules(context);
        if (target instanceof Activity) {
            modules.add(new DefaultActivityModule((Activity) target));
            Object activityModule = activityModule(target.getClass());
            if (activityModule != null) {
                modules.add(activityModule);
            }
        }
        return modules;
    }

    public void inject(Object target, List<Object> modules) {
        ObjectGraph.create(modules.toArray()).inject(target);
    }

    private static Object activityModule(Class<?> activityClass) {
        String name = activityClass.getSimpleName() + "Module";
        String subPackage = activityClass.getPackage().getName().replace(".gui.activitys", ".gui.modules");
        for (String modulePackage : new String[]{subPackage, MODULES_PACKAGE}) {
            try {
                return Class.forName(modulePackage + "." + name).newInstance();
            } catch (ReflectiveOperationException ignored) {
                // not in this package
            }
        }
        return null;
    }

    public static class Modules {
        final List<Object> modules = new ArrayList<>();

        public Modules inject(Object... modules) {
            for (Object module : modules) {
                this.modules.add(module);
            }
            return this;
        }
    }
}
