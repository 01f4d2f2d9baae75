/*
 * Gives IAPActivity an ActivityManager that shows nothing. onCreate reads the purchase from the
 * injected IntentWrapper, starts it through IAPInterface or logs an error, and finishes the
 * activity on every path. The wrapper is injected along with the manager but is filled from the
 * intent only on a fresh creation.
 */
package se.pridatro.market.v2.gui.modules;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import javax.inject.Inject;

import dagger.Module;
import dagger.Provides;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.DefaultActivityModule;
import se.pridatro.market.v2.application.DefaultApplicationModule;
import se.pridatro.market.v2.gui.activitys.IAPActivity;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.services.paymentprovider.IAPInterface;

/**
 * The in-app purchase screen (IAPActivity, opened by appstore://iap?itemId=…&callback=…): it hands
 * the item and the caller's callback URI to the IAPInterface, which pays and reports to the
 * callback, and finishes.
 */
@Module(includes = {DefaultActivityModule.class, DefaultApplicationModule.class}, overrides = true, injects = IAPActivity.class)
public class IAPActivityModule {

    @Provides
    ActivityManager provideActivityManager(IAPActivityManager activityManager) {
        return activityManager;
    }

    // Extends ActivityManager directly and takes only the activity, the payment interface and the
    // wrapper.
    public static class IAPActivityManager extends ActivityManager {

        private final IAPInterface iapInterface;
        private final IntentWrapper intentWrapper;

        @Inject
        public IAPActivityManager(Activity activity, IAPInterface iapInterface, IntentWrapper intentWrapper) {
            super(activity);
            this.iapInterface = iapInterface;
            this.intentWrapper = intentWrapper;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated activity skips reading and paying, so restoring a saved state never
            // starts the same purchase twice.
            if (savedInstanceState == null) {
                intentWrapper.read(activity.getIntent());
                String itemId = intentWrapper.itemId.get();
                String callback = intentWrapper.callback.get();
                // isEmpty is true both for null, the slots' default, and for "".
                if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(callback)) {
                    Logger.remote().ERROR.log("In-app purchase needs itemId and callback, got " + itemId + ", " + callback);
                } else {
                    // Uri.parse does not validate, so any non-empty callback string is handed on.
                    iapInterface.startIAPPayment(activity, itemId, Uri.parse(callback));
                }
            }
            // Outside the if, so the activity finishes even after an error or a recreation.
            activity.finish();
        }
    }

    public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {
        /** The URI the payment result is reported to. */
        public Slot<String> callback = new Slot<>(this, String.class, "callback", null);
        public Slot<String> itemId = new Slot<>(this, String.class, "itemId", null);

        /**
         * Lets Dagger build the wrapper for the manager's constructor.
         */
        @Inject
        public IntentWrapper() {
        }

        @Override
        public Class<?> getActivityClass() {
            return IAPActivity.class;
        }
    }
}
