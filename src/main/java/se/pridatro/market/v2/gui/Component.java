package se.pridatro.market.v2.gui;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Field;

import javax.inject.Inject;

import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.gui.activitys.Lifecycle;
import se.pridatro.market.v2.gui.util.ErrorMessage;

/**
 * Base of the self-contained views of the app (tiles, grids, pages). The constructor injects the
 * @Inject members of the runtime class and then calls onCreate. Content set with setLayout lies
 * under an optional overlay (a spinner or a text). A component is ready once setReady is called,
 * or once one of the components it waits for is ready.
 */
public abstract class Component extends FrameLayout {

    public enum ComponentStatus {
        READY
    }

    private final BehaviorSubject<Boolean> readySubject = BehaviorSubject.create();
    private View content;
    private View overlay;

    public Component(Context context) {
        super(context);
        create(null);
    }

    public Component(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(attrs);
    }

    public Component(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        create(attrs);
    }

    private void create(AttributeSet attrs) {
        inject();
        onCreate(attrs);
    }

    /**
     * Classes without @Inject members (here or in a superclass) are not injected, so they need
     * no entry in a module's injects.
     */
    private void inject() {
        if (isInEditMode() || !hasInjectedMembers(getClass())) {
            return;
        }
        InjectionApplication application = InjectionApplication.getApplication(getContext());
        application.inject(this, application.getModules(getContext()));
    }

    private static boolean hasInjectedMembers(Class<?> type) {
        for (Class<?> c = type; c != null && c != Component.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called from the constructor, after injection; attrs is null when built in code.
     */
    protected abstract void onCreate(AttributeSet attrs);

    protected void setLayout(int layoutRes) {
        setLayout(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
    }

    /**
     * Replaces the content; it is kept under the overlay.
     */
    protected void setLayout(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        if (view.getLayoutParams() != null) {
            addView(view, 0, view.getLayoutParams());
        } else {
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    // ===========================================================================================
    // O v e r l a y
    // ===========================================================================================

    public boolean setOverlayLoadingSpinner() {
        return setOverlay(new ProgressBar(getContext()),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public boolean setOverlayText(int stringRes) {
        TextView textView = new TextView(getContext());
        textView.setText(stringRes);
        textView.setGravity(Gravity.CENTER);
        return setOverlay(textView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Shows the message ErrorMessage gives for the error.
     */
    public boolean setOverlayErrorMessage(Throwable error) {
        return setOverlayText(new ErrorMessage().getErrorMessageByException(error));
    }

    /**
     * @return false when no overlay was shown
     */
    public boolean removeOverlay() {
        if (overlay == null) {
            return false;
        }
        removeView(overlay);
        overlay = null;
        return true;
    }

    private boolean setOverlay(View view, LayoutParams params) {
        removeOverlay();
        overlay = view;
        addView(view, params);
        return true;
    }

    // ===========================================================================================
    // R e a d y
    // ===========================================================================================

    /**
     * Marks this component ready; later calls change nothing.
     */
    public void setReady() {
        if (!isReady()) {
            readySubject.onNext(true);
        }
    }

    public boolean isReady() {
        return readySubject.hasValue();
    }

    /**
     * Emits true once the component is ready, also to subscribers that come later.
     */
    public Observable<Boolean> ready() {
        return readySubject.hide();
    }

    /**
     * This component becomes ready as soon as any of the given ones is.
     */
    public void waitForOneOf(Component... components) {
        for (Component component : components) {
            if (isReady()) {
                return;
            }
            component.ready().take(1).subscribe(ready -> setReady(), error -> {
            });
        }
    }

    // ===========================================================================================
    // H o s t
    // ===========================================================================================

    /**
     * The lifecycle of the screen that shows this component: the first context in the wrapper
     * chain that has one, else that of the activity in front.
     */
    public Lifecycle getLifecycle() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Lifecycle.HasLifecycle) {
                return ((Lifecycle.HasLifecycle) context).getPridatroLifecycle();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return InjectionApplication.getActivityLifecycle(getContext());
    }

    public FormFactor getFormFactor() {
        return FormFactor.of(getResources().getConfiguration());
    }
}
