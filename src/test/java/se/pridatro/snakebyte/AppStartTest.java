package se.pridatro.snakebyte;

import android.arch.lifecycle.Lifecycle;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.activitys.BaseActivity;
import se.pridatro.market.v2.gui.activitys.LaunchActivity;
import se.pridatro.market.v2.gui.modules.LaunchActivityModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AppStartTest {

    @Test
    public void theLauncherStartsWithItsModulesAndToolbar() {
        // The configured StandInApplication must also be a SnakebyteApplication for the launcher
        // to start as in the app.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SnakebyteApplication);

        // setup() takes the activity through create, start and resume.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();

        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        // The activity manager is read through BaseActivity.
        assertTrue(((BaseActivity) activity).getActivityManager() instanceof LaunchActivityModule.LaunchActivityManager);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        assertEquals(activity.getString(R.string.App_Name), toolbar.getTitle().toString());
        // The toolbar has been installed as the support action bar.
        assertTrue(activity.getSupportActionBar() != null);
    }
}
