/*
 * Runs dependency injection on each new dialog as soon as the platform Dialog constructor returns,
 * whichever of the three constructors is used. It does this by asking the application for its
 * modules for this context and dialog and injecting this instance. Subclasses therefore find
 * injected members set before their own constructor body runs.
 */
package se.pridatro.market.v2.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import se.pridatro.market.v2.application.InjectionApplication;

public class DependencyInjectionDialog extends Dialog {

    public DependencyInjectionDialog(Context context) {

        super(context);
        init();

    }

    public DependencyInjectionDialog(Context context, int theme) {

        super(context, theme);
        init();

    }

    protected DependencyInjectionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);
        init();

    }

    private void init() {

        InjectionApplication application = InjectionApplication.getApplication(getContext());
        application.inject(this, application.getModules(getContext(), this));

    }

}
