package se.pridatro.market.v2.gui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;

import javax.inject.Inject;

import se.pridatro.market.v2.application.InjectionApplication;

/**
 * Base of the app's support fragments. Like BaseDialogFragment it injects the @Inject members of
 * the runtime class from the graph of its activity when attached; classes without @Inject members
 * are not injected.
 */
public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (hasInjectedMembers(getClass()) && getActivity() != null) {
            InjectionApplication application = InjectionApplication.getApplication(context);
            application.inject(this, application.getModules(getActivity(), getActivity()));
        }
    }

    private static boolean hasInjectedMembers(Class<?> type) {
        for (Class<?> c = type; c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
