package se.pridatro.market.v2.gui.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;

import java.lang.reflect.Field;

import javax.inject.Inject;

import se.pridatro.market.v2.application.InjectionApplication;

/**
 * Base of the app's dialog fragments. It injects the @Inject members of the runtime class from
 * the graph of its activity when attached, so they are set before onActivityCreated. Classes
 * without @Inject members are not injected and need no entry in a module's injects.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (hasInjectedMembers(getClass())) {
            InjectionApplication application = InjectionApplication.getApplication(activity);
            application.inject(this, application.getModules(activity, activity));
        }
    }

    /**
     * The host activity; android.app.Fragment.getContext() exists only from API 23.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    private static boolean hasInjectedMembers(Class<?> type) {
        for (Class<?> c = type; c != null && c != BaseDialogFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
