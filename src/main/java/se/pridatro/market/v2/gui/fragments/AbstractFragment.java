/*
 * Subclasses supply a layout id and an onCreate hook. The view is inflated without being attached
 * to the container, and onCreate runs after the activity is created, before CREATE is published to
 * the Lifecycle that getPridatroLifecycle exposes.
 */
package se.pridatro.market.v2.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.pridatro.market.v2.gui.activitys.Lifecycle;

/**
 * Base fragment that inflates its layout and forwards its lifecycle events to a {@link Lifecycle}.
 */
public abstract class AbstractFragment extends BaseFragment implements Lifecycle.HasLifecycle {
    protected Lifecycle lifecycle = new Lifecycle();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCreate(getView());
        lifecycle.fireEvent(Lifecycle.Event.CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycle.fireEvent(Lifecycle.Event.RESUME);
    }

    @Override
    public void onPause() {
        // PAUSE is fired before the framework pause, mirroring RESUME, which is fired after the
        // framework resume.
        lifecycle.fireEvent(Lifecycle.Event.PAUSE);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Tied to view destruction, so DESTROY follows the view, which can be torn down and
        // recreated while the fragment object remains.
        lifecycle.fireEvent(Lifecycle.Event.DESTROY);
        super.onDestroyView();
    }

    /**
     * Works only between onCreateView and onDestroyView, because getView returns null outside that
     * span.
     */
    public final View findViewById(int id) {
        return getView().findViewById(id);
    }

    public abstract int getLayoutId();

    @Override
    public Lifecycle getPridatroLifecycle() {
        return lifecycle;
    }

    protected abstract void onCreate(View view);
}
