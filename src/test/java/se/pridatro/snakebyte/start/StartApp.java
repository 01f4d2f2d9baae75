/*
 * Each intent is resolved through the package manager to an activity class, built and set up by
 * Robolectric. The next intent is looked for after Host.settle(1500) on each hop. After a final
 * settle, the decor view tree and the support fragments are printed. The decor view is then drawn
 * into an ARGB bitmap, which is compressed to PNG.
 */
package se.pridatro.snakebyte.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import se.pridatro.market.v2.gui.activitys.LaunchActivity;
import se.pridatro.snakebyte.Host;
import se.pridatro.snakebyte.StandInApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for ./start, not part of the test run: starts the app as a device would
 * (the launcher, or the activity the system picks for an ACTION_VIEW of -Dstart.uri), follows the
 * activities it starts, prints the visible views and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The screen qualifiers fix the decor view's size. NATIVE graphics mode is needed so that
     * drawing onto the Canvas produces pixels for the screenshot.
     */
    @Test
    public void start() throws IOException {
        // An empty or absent start.uri chooses the launcher intent, naming LaunchActivity
        // explicitly. Any other value gives a view intent limited by setPackage to this app, so
        // resolution only considers the app's own activities.
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // backend() is static and synchronized and starts the server only once, so this is the
        // same server the application's onCreate pointed the network settings at.
        System.out.println("backend stand-in on http://" + StandInApplication.backend().getHostAndPort());
        Activity activity = launch(intent);
        // At most five hops, so activities that keep starting one another still end the run.
        for (int hop = 0; hop < 5; hop++) {
            Host.settle(1500);
            // Intents started from the current activity are checked first. Intents started through
            // the application context, which Robolectric records on the application, come second.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            System.out.println("started: " + next);
            // An implicit intent that no activity resolves, such as a browser link, ends the chain
            // here. Otherwise launch would throw IllegalStateException.
            if (next.getComponent() == null && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) == null) {
                System.out.println("(handled outside the app)");
                break;
            }
            // The previous activity is left as it is; from here on, only the newest activity is
            // checked for further intents.
            activity = launch(next);
        }
        Host.settle(3000);

        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Only support-library fragments from the support fragment manager are listed; any
        // framework fragments are not.
        for (android.support.v4.app.Fragment fragment : fragments(activity)) {
            System.out.println("fragment: " + fragment.getClass().getName());
        }
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if target does not exist,
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Throws IllegalStateException when no activity matches the intent. setup() takes the activity
     * through create, start, resume and visible before it is returned.
     */
    private static Activity launch(Intent intent) {
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("No activity for " + intent);
        }
        try {
            // asSubclass throws ClassCastException, which is not caught here, if the resolved
            // class is not an Activity.
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<android.support.v4.app.Fragment> fragments(Activity activity) {
        return activity instanceof android.support.v4.app.FragmentActivity
                ? ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()
                : java.util.Collections.emptyList();
    }

    /**
     * Invisible and gone views are skipped together with all their children. Each level of depth
     * adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up. getResourceEntryName throws for ids that do not come
        // from resources, and name() then gives an empty string, so the line carries no id.
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? name(view) : "";
        // Covers TextView subclasses such as Button and EditText as well; their text is printed in
        // quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String name(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
