/*
 * Shows Greeting, a minimal LayoutDialog, through LayoutDialogManager.showDialogForResult on a
 * plain Activity, and reads each call's outcome from a TestObserver. The show helper clears
 * Greeting.shown and waits until onCreate sets it again, so Greeting.shown is always the screen on
 * display. After switchTo, the observer from the first show receives the result of the screen
 * switched to.
 */
package se.pridatro.market.v2.gui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import javax.inject.Inject;

import io.reactivex.observers.TestObserver;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.dialogs.LayoutDialogManager;
import se.pridatro.snakebyte.Host;
import se.pridatro.snakebyte.StandInApplication;

import static org.junit.Assert.*;

/** LayoutDialogManager's dialog screens: a result, an empty dismiss, back, and a switch to the next screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class LayoutDialogManagerTest {

    /** A dialog screen as an app writes one (listed in StandInModule's injects): its payload as text. */
    public static class Greeting extends LayoutDialogManager.LayoutDialog<String, String> {
        /**
         * Set by onCreate to the latest Greeting that built its view; it is static so the test can
         * reach instances the manager creates itself.
         */
        static Greeting shown;
        /**
         * Holds the view onDestroy received, to check that switchTo hands the screen being left
         * its own view.
         */
        View destroyed;

        @Inject
        public Greeting() {
        }

        @Override
        public int getLayoutId() {
            // onCreate casts the inflated view straight to TextView, so this layout's root must be
            // one.
            return R.layout.view_overlay_textbox;
        }

        /**
         * Shows the payload given to showDialogForResult or switchTo, read as a String.
         */
        @Override
        public void onCreate(View view) {
            ((TextView) view).setText(getPayload(String.class));
            shown = this;
        }

        @Override
        public void onDestroy(View view) {
            destroyed = view;
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Created directly, not injected; every show in the test goes through this one manager.
     */
    private final LayoutDialogManager manager = new LayoutDialogManager();

    @Test
    public void dialogGivesItsResultCompletesEmptyOnDismissAndErrorsOnBack() {
        TestObserver<String> answered = show("Hello", "answered");
        assertEquals("Hello", ((TextView) Greeting.shown.getView()).getText().toString());
        // The same tag while it shows: no second dialog, the same stream.
        TestObserver<String> again = manager.<Greeting, String, String>showDialogForResult(activity, Greeting.class, "Other", "answered").test();
        // Dismissing with a value delivers it and completes, on both subscriptions.
        Greeting.shown.dismiss("Hi");
        answered.assertResult("Hi");
        again.assertResult("Hi");

        TestObserver<String> dismissed = show("Bye", "dismissed");
        // dismiss() with no value completes without an item.
        Greeting.shown.dismiss();
        dismissed.assertResult();

        // Back on the fragment's dialog counts as the user cancelling; after a settle the stream
        // errors instead of completing.
        TestObserver<String> cancelled = show("Back", "cancelled");
        ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("cancelled")).getDialog().onBackPressed();
        Host.settle(100);
        cancelled.assertError(LayoutDialogManager.UserCancelException.class);

        TestObserver<String> switched = show("First", "switched");
        Greeting first = Greeting.shown;
        View firstView = first.getView();
        // switchTo replaces the screen inside the same dialog while the original observer stays
        // subscribed.
        first.switchTo(Greeting.class, "Second");
        assertSame("the screen left is told, with its own view", firstView, first.destroyed);
        assertEquals("Second", ((TextView) Greeting.shown.getView()).getText().toString());
        Greeting.shown.dismiss("Done");
        switched.assertResult("Done");
    }

    private TestObserver<String> show(String payload, String tag) {
        // Cleared first, so the wait below ends on this dialog's onCreate and not on one left over
        // from an earlier call.
        Greeting.shown = null;
        TestObserver<String> result = manager.<Greeting, String, String>showDialogForResult(activity, Greeting.class, payload, tag).test();
        assertTrue(Host.until(() -> Greeting.shown != null));
        return result;
    }
}
