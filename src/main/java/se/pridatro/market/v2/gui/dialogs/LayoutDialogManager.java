/*
 * Hosts a series of swappable dialog screens inside one dialog fragment and delivers the dialog's
 * outcome as an Observable. showDialogForResult or show writes the screen's class name and a JSON
 * payload into the fragment arguments. When the view is created, the fragment resolves that class
 * through a Dagger object graph, attaches itself to it, and inflates the screen's layout as child
 * 0 of a FrameLayout. Screens read their payload, move to another screen with switchTo, lay an
 * overlay at child 1, and end the dialog through dismiss, which feeds the fragment's
 * BehaviorSubject. Cancelling sends UserCancelException through that subject.
 */
package se.pridatro.market.v2.gui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import dagger.ObjectGraph;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.util.gson.GsonJson;

public class LayoutDialogManager {


    /**
     * Owns the root FrameLayout, the current screen and the result subject. These are shared by
     * every screen shown in it, because switchTo only accepts screens with the same result type R.
     */
    public static class LayoutDialogFragment<R> extends AbstractDialogFragment {

        /**
         * Lifecycle callbacks and getLayoutId are delegated to this screen.
         */
        private LayoutDialog currentLayout;
        private LayoutInflater inflater;
        private FrameLayout rootLayout;
        /**
         * A BehaviorSubject replays its latest value, so a caller that subscribes again through
         * the tag lookup in showDialogForResult still sees a result emitted before it subscribed.
         */
        private BehaviorSubject<R> resultStream = BehaviorSubject.create();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The screen must be resolved before inflating, because this fragment's getLayoutId
            // delegates to it.
            currentLayout = initializeDialogLayout();
            this.inflater = inflater;
            rootLayout = new FrameLayout(getContext());
            // The screen view always sits at index 0, and index 1 is kept for an overlay.
            rootLayout.addView(this.inflater.inflate(this.getLayoutId(), (ViewGroup) this.getView(), false), 0);
            return rootLayout;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancel by back press or outside touch is reported as an error, so subscribers can
            // tell it apart from a plain dismiss, which only completes.
            resultStream.onError(new UserCancelException());
            super.onCancel(dialog);
        }

        private LayoutDialog<?, R> initializeDialogLayout() {
            try {
                // The "clazz" key holds the Class.getName value written by writeBundle.
                Class<?> c = Class.forName(getArguments().getString("clazz"));
                // A new object graph is built from the application's modules for each lookup, so
                // the screen receives its injected dependencies. The application must be an
                // InjectionApplication for the cast to succeed.
                LayoutDialog<?, R> dialog = (LayoutDialog<?, R>) ObjectGraph.create(((InjectionApplication) getActivity().getApplication()).getModules(getContext(), this).toArray()).get(c);
                // attach must come before any screen call that reaches the fragment, such as
                // getPayload.
                dialog.attach(this);
                return dialog;
            } catch (ClassNotFoundException | ClassCastException e) {
                // If the lookup fails, a placeholder screen with layout id 0 is stored, the
                // exception goes to subscribers and the dialog is dismissed.
                currentLayout = new LayoutDialog<Object, R>() {
                    @Override
                    public int getLayoutId() {
                        return 0;
                    }
                };
                resultStream.onError(e);
                dismiss();
            }
            return null;
        }

        /**
         * The steps run in a required order. The arguments are rewritten first, so the new
         * screen's getPayload sees the new payload. The old screen receives its view in onDestroy
         * before that view is removed. The new screen is resolved before inflating, because
         * getLayoutId delegates to it. Its view is inserted at index 0, so any overlay at index 1
         * stays on top.
         */
        public <K extends LayoutDialog<PP, R>, PP> void switchTo(Class<K> dialogClass, PP payload) {
            writeBundle(getArguments() != null ? getArguments() : new Bundle(), dialogClass, payload);
            currentLayout.onDestroy(rootLayout.getChildAt(0));
            currentLayout = initializeDialogLayout();
            rootLayout.removeViewAt(0);
            rootLayout.addView(inflater.inflate(this.getLayoutId(), rootLayout, false), 0);
            currentLayout.onCreate(rootLayout.getChildAt(0));
        }

        /**
         * Stores null under "data", so the next screen's getPayload returns null.
         */
        public <K extends LayoutDialog<PP, R>, PP> void switchTo(Class<K> dialogClass) {
            switchTo(dialogClass, null);
        }

        @Override
        public int getLayoutId() {
            return currentLayout.getLayoutId();
        }

        @Override
        protected void onCreate(View view) {
            // Passes the screen's own view at index 0 rather than the view given to this hook.
            currentLayout.onCreate(rootLayout.getChildAt(0));
        }

        @Override
        public void onDestroyView() {
            // Runs before super, so the screen is torn down while its view is still attached.
            currentLayout.onDestroy(rootLayout.getChildAt(0));
            super.onDestroyView();
        }

        @Override
        public void onPause() {
            currentLayout.onPause();
            super.onPause();
        }

        @Override
        public void onResume() {
            currentLayout.onResume();
            super.onResume();
        }

        /**
         * Any existing overlay is removed first, so at most one overlay sits at index 1 above the
         * screen. Returns true when an earlier overlay was replaced.
         */
        protected boolean setOverlay(View overlay) {
            boolean wasPreviousOverlay = removeOverlay();
            rootLayout.addView(overlay, 1);
            return wasPreviousOverlay;
        }

        public boolean setOverlayText(String text) {
            // The cast on the next line requires the root of this layout to be a TextView.
            View overlay = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(se.pridatro.market.core.R.layout.view_overlay_textbox, null);
            ((TextView) overlay).setText(text);
            return setOverlay(overlay);
        }

        public boolean setOverlayText(int resourceId) {
            return setOverlayText(getContext().getString(resourceId));
        }

        public boolean setOverlayLoadingSpinner() {
            return setOverlay(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(se.pridatro.market.core.R.layout.view_overlay_loadingspinner, null));
        }

        public boolean removeOverlay() {
            // getChildAt returns null when only the screen view is present.
            if (rootLayout.getChildAt(1) != null) {
                rootLayout.removeViewAt(1);
                return true;
            }
            return false;
        }
    }

    /**
     * Base class for one screen, with payload type P and result type R. Subclasses supply
     * getLayoutId and override the empty lifecycle hooks. All other methods forward to the
     * attached fragment, so they work only after attach.
     */
    public abstract static class LayoutDialog<P, R> {

        private LayoutDialogFragment<R> fragment;

        public LayoutDialog() {
        }

        private void attach(LayoutDialogFragment<R> fragment) {
            this.fragment = fragment;
        }


        public P getPayload(Class<P> c) {
            // Returns null when there are no arguments or no "data" entry. Otherwise it parses the
            // JSON written by writeBundle into class c.
            if ((fragment.getArguments() == null)||(fragment.getArguments().getString("data") == null)) return null;
            return GsonJson.tolerantGson.fromJson(fragment.getArguments().getString("data"), c);
        }

        public View getView() {
            // Returns the current screen view at index 0, never the overlay.
            return fragment.rootLayout.getChildAt(0);
        }

        public abstract int getLayoutId();

        public void onCreate(View view) {
        }

        public void onDestroy(View view) {
        }

        public void onPause() {
        }

        public void onResume() {
        }

        public void dismiss() {
            // Completes with no value, so subscribers see only onComplete.
            fragment.resultStream.onComplete();
            fragment.dismiss();
        }

        public void dismiss(R result) {
            // Emits the value before completing, so a subscriber receives exactly this one result.
            fragment.resultStream.onNext(result);
            fragment.resultStream.onComplete();
            fragment.dismiss();
        }

        public void dismiss(Throwable error) {
            fragment.resultStream.onError(error);
            fragment.dismiss();
        }

        public <K extends LayoutDialog<PP, R>, PP> void switchTo(Class<K> dialogClass, PP payload) {
            fragment.switchTo(dialogClass, payload);
        }

        public <K extends LayoutDialog<PP, R>, PP> void switchTo(Class<K> dialogClass) {
            fragment.switchTo(dialogClass);
        }

        public View findViewById(int id) {
            return fragment.findViewById(id);
        }

        public Context getContext() {
            return fragment.getContext();
        }

        public Activity getActivity() {
            return fragment.getActivity();
        }

        protected boolean setOverlay(View overlay) {
            return fragment.setOverlay(overlay);
        }

        public boolean setOverlayText(String text) {
            return fragment.setOverlayText(text);
        }

        public boolean setOverlayText(int resourceId) {
            return fragment.setOverlayText(resourceId);
        }

        public boolean setOverlayLoadingSpinner() {
            return fragment.setOverlayLoadingSpinner();
        }

        public boolean removeOverlay() {
            return fragment.removeOverlay();
        }

    }

    /**
     * Shows the screen with no payload.
     */
    public <K extends LayoutDialog<P, R>, P, R> Observable<R> showDialogForResult(Activity activity, Class<K> clazz, String tag) {
        return showDialogForResult(activity, clazz, null, tag);
    }

    public <K extends LayoutDialog<P, R>, P, R> Observable<R> showDialogForResult(final Activity activity, final Class<K> clazz, final P payload, final String tag) {
        // Because of defer, the dialog is shown on each subscription rather than when this method
        // is called. If a fragment already exists under the tag, its subject is reused instead of
        // showing a second dialog. An exception raised while showing becomes an error Observable.
        return Observable.<R>defer(() -> {
            try {
                if (activity.getFragmentManager().findFragmentByTag(tag) == null) {
                    LayoutDialogFragment fragment = new LayoutDialogFragment();
                    fragment.setArguments(writeBundle(new Bundle(), clazz, payload));
                    fragment.show(activity.getFragmentManager(), tag);
                    return fragment.resultStream.toFlowable(BackpressureStrategy.BUFFER).toObservable();
                } else {
                    return ((LayoutDialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).resultStream.toFlowable(BackpressureStrategy.BUFFER).toObservable();
                }
            } catch (Exception e) {
                return Observable.<R>error(e);
            }
        });
    }

    /**
     * Shows the dialog without checking the tag and without returning a result stream.
     */
    public <K extends LayoutDialog<P, R>, P, R> void show(Activity activity, Class<K> clazz, P payload, String tag) {
            LayoutDialogFragment fragment = new LayoutDialogFragment();
            fragment.setArguments(writeBundle(new Bundle(), clazz, payload));
            fragment.show(activity.getFragmentManager(), tag);
    }

    /**
     * Writes the "clazz" and "data" keys that initializeDialogLayout and getPayload read back. A
     * null payload stores null under "data".
     */
    private static <K extends LayoutDialog<P, ?>, P> Bundle writeBundle(Bundle bundle, Class<K> clazz, P payload) {
        bundle.putString("clazz", clazz.getName());
        bundle.putString("data", payload != null ? GsonJson.tolerantGson.toJson(payload) : null);
        return bundle;
    }

    /**
     * Emitted through the result stream when the user cancels the dialog.
     */
    public static class UserCancelException extends Exception {
    }
}
