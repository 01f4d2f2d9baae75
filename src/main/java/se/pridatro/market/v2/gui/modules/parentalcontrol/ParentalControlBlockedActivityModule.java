/*
 * Supplies ParentalControlBlockedActivity with its ActivityManager: the @Provides method returns
 * the injected ParentalControlBlockedActivityManager. In onCreate the manager reads a State
 * ordinal from the launching intent through IntentWrapper, shows one of two messages and wires the
 * OK button. Both OK and back call leave, which starts the home screen and finishes the activity.
 */
package se.pridatro.market.v2.gui.modules.parentalcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import javax.inject.Inject;

import dagger.Module;
import dagger.Provides;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.application.DefaultActivityModule;
import se.pridatro.market.v2.application.DefaultApplicationModule;
import se.pridatro.market.v2.gui.activitys.parentalcontrol.ParentalControlBlockedActivity;
import se.pridatro.market.v2.gui.managers.ActivityManager;

/**
 * The notice that a child may not play now (ParentalControlBlockedActivity), shown over the game
 * by the ODM service: outside the allowed time of day, or today's play time used up. Leaving it
 * goes to the home screen.
 */
@Module(includes = {DefaultActivityModule.class, DefaultApplicationModule.class}, overrides = true, injects = ParentalControlBlockedActivity.class)
public class ParentalControlBlockedActivityModule {

    // Binds ActivityManager to the injected ParentalControlBlockedActivityManager, so code that
    // asks for an ActivityManager in this activity gets this one.
    @Provides
    ActivityManager provideActivityManager(ParentalControlBlockedActivityManager activityManager) {
        return activityManager;
    }

    public static class ParentalControlBlockedActivityManager extends ActivityManager {

        /**
         * Why play is blocked; passed as its ordinal.
         */
        public enum State {
            /**
             * The order of these constants matters: the intent's ordinal indexes values(), so
             * reordering or inserting a constant changes which message a caller's number selects.
             */
            OUT_OF_TIMESLOT,
            TIME_EXPIRED
        }

        @Inject
        public ParentalControlBlockedActivityManager(Activity activity) {
            super(activity);
        }

        @Override
        public int getContentView() {
            // The layout must contain the message view and the OK button looked up in onCreate;
            // otherwise findViewById returns null and onCreate fails.
            return R.layout.activity_parental_control_blocked;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            IntentWrapper intentWrapper = new IntentWrapper();
            intentWrapper.read(activity.getIntent());
            Integer ordinal = intentWrapper.state.get();
            // A null or out-of-range ordinal falls back to TIME_EXPIRED. For example, 0 shows the
            // out-of-timeslot text, while 1, 2 or -1 all show the expired text.
            State state = ordinal != null && ordinal >= 0 && ordinal < State.values().length
                    ? State.values()[ordinal] : State.TIME_EXPIRED;

            TextView message = (TextView) activity.findViewById(R.id.parental_control_blocked_message);
            message.setText(state == State.OUT_OF_TIMESLOT
                    ? R.string.parental_control_out_of_timeslot : R.string.parental_control_time_expired);
            activity.findViewById(R.id.parental_control_blocked_ok).setOnClickListener(v -> leave());
        }

        @Override
        public boolean onBackPressed() {
            leave();
            // Returns true after leaving, to signal that the press was consumed.
            return true;
        }

        /**
         * Goes to the home screen rather than back to the game.
         */
        private void leave() {
            // FLAG_ACTIVITY_NEW_TASK lets the home screen start from this activity in a task of
            // its own. finish then removes the notice from its task.
            activity.startActivity(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            activity.finish();
        }

        /**
         * Opens the notice.
         */
        public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {
            /** The State's ordinal. */
            public Slot<Integer> state = new Slot<>(this, Integer.class, "state", null);

            public IntentWrapper() {
            }

            @Override
            public Class<?> getActivityClass() {
                // Sets the activity that this wrapper's intent opens.
                return ParentalControlBlockedActivity.class;
            }
        }
    }
}
