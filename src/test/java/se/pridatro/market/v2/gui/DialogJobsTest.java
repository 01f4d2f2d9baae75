/*
 * Drives the app's real activities under Robolectric against the backend from
 * StandInApplication.backend(). Each test clicks real views, then waits with Host.until for
 * fragments, dialogs or started intents to appear. It then checks the screens, or the requests the
 * backend recorded by name on its "sweb" endpoint. The helper fragment() returns a dialog fragment
 * only once its view exists, so waiting on it also waits for inflation. Tests that change
 * process-wide state (RxJavaPlugins handlers, the Facebook LoginManager, a static field of
 * PridatroTrackingIdService) put it back in finally blocks.
 */
package se.pridatro.market.v2.gui;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.zip.*;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import se.pridatro.backend.BackendServer;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.activitys.*;
import se.pridatro.market.v2.gui.dialogs.*;
import se.pridatro.market.v2.gui.modules.AppDetailActivityModule.AppDetailActivityManager;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.services.account.PridatroTrackingIdService;
import se.pridatro.market.v2.services.zones.ZoneService;
import se.pridatro.snakebyte.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static se.pridatro.market.v2.gui.StartPageTest.views;

/** The dialog, settings and account jobs, from the app's own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class DialogJobsTest {

    /**
     * Requests the screens send are read back from this backend with getRecorded, filtered by
     * endpoint and request name.
     */
    private final BackendServer backend = StandInApplication.backend();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built over the same Application the activities use; the tests read it to check the PIN and
     * current zone that the settings screens change.
     */
    private final ZoneService zones = new ZoneService(new SettingSource(app), app);

    @Before
    public void forgetEarlierRequests() {
        // Runs before each test: the recorded-request checks below take the first or any matching
        // request, so they rely on starting from this reset.
        backend.reset();
    }

    @Test
    public void rateAnAppAndSeeTheCommentBack() {
        Activity page = appPage();
        View dialog = ratingDialog(page);
        text(dialog, R.id.comment, "Great game");
        // Sending with a comment but no name must be refused, with the Name_required error set on
        // the name field.
        click(dialog, R.id.positiveButton);
        assertEquals(page.getString(R.string.Name_required), ((TextView) dialog.findViewById(R.id.name)).getError());
        text(dialog, R.id.name, "Anna");
        RatingBar bar = dialog.findViewById(R.id.rating);
        // The key event goes through the bar's own key handling, as a user's step would, rather
        // than through setRating.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)); // half a star
        assertFalse("under one star: nothing to send", dialog.findViewById(R.id.positiveButton).isEnabled());
        bar.setRating(3.5f);
        click(dialog, R.id.positiveButton);
        // The fragment disappearing shows that the send has finished and the dialog has closed;
        // only then is the request looked up.
        assertTrue(Host.until(() -> fragment(page, CommentsAndRatingManager.class.getName()) == null));
        // The rating is sent as ten times the star value: the 3.5 stars set above arrive as 35
        // inside SendCommentReq.comment.
        assertEquals(35, backend.getRecorded("sweb").stream().filter(r -> "SendComment".equals(r.name)).findFirst().get().body
                .getAsJsonObject().getAsJsonObject("SendCommentReq").getAsJsonObject("comment").get("rating").getAsInt());
        // Next visit: the comment is listed and the dialog comes filled in; Cancel closes it.
        Activity again = appPage();
        // views() walks the comments area depth first; the wait ends once any TextView in it shows
        // the sent comment.
        assertTrue(Host.until(() -> views(again.findViewById(R.id.app_detail_comments), TextView.class).stream()
                .anyMatch(t -> "Great game".equals(t.getText().toString()))));
        View filled = ratingDialog(again);
        // text() returns null for a missing view, so before the dialog is filled the joined string
        // just fails to match and the wait goes on; both fields must come back with the earlier
        // name and comment.
        assertTrue(Host.until(() -> "Anna Great game".equals(text(filled, R.id.name) + " " + text(filled, R.id.comment))));
        click(filled, R.id.negativeButton);
        assertTrue(Host.until(() -> fragment(again, CommentsAndRatingManager.class.getName()) == null));
    }

    @Test
    public void tapAScreenshotToSeeThemAllFullScreen() {
        Activity page = appPage();
        GridView shots = views(page.findViewById(R.id.app_detail_screenshots), GridView.class).get(0);
        // The adapter builds a fresh view for position 0, which is passed as the clicked item the
        // way GridView passes one to its listener.
        shots.performItemClick(shots.getAdapter().getView(0, null, shots), 0, 0);
        // viewer() finds the full-screen dialog by tag prefix; the wait also needs its view, since
        // the grid is looked up inside it.
        assertTrue(Host.until(() -> viewer(page) != null && viewer(page).getView() != null));
        GridView full = views(viewer(page).getView(), GridView.class).get(0);
        // One item per screenshot the catalogue lists for app 101, the app appPage opens.
        assertEquals(backend.getCatalogue().app(101).screenshots, full.getAdapter().getCount());
        // Tapping an image in the full-screen grid closes the viewer.
        full.performItemClick(full.getAdapter().getView(0, null, full), 0, 0);
        assertTrue(Host.until(() -> viewer(page) == null));
    }

    @Test
    public void pinCodeGuardsLeavingTheKidsZoneAndTheMathQuestionResetsIt() {
        Activity settings = settings();
        settings.findViewById(R.id.change_pin_code_button).performClick();
        // enterPin returns the dialog view, so the field error for a three-digit PIN can be read
        // from it.
        View pin = enterPin(settings, "123");
        assertEquals(settings.getString(R.string.PIN_Code_must_have_four_digits), ((TextView) pin.findViewById(R.id.pin_code)).getError());
        // The dialog stays open after the error, so the same dialog takes the four-digit PIN.
        enterPin(settings, "1234");
        assertTrue(Host.until(() -> zones.isPinCodeConfigured()));

        // Position 1 is the kids zone, as the later zone id check shows; pickZone returns a new
        // SettingsActivity to carry on with.
        Activity kids = pickZone(settings, 1);
        // Leaving the kids zone for position 0 asks for the PIN first.
        pickZone(kids, 0);
        enterPin(kids, "9999");
        // okErrorDialog both checks the message and closes the dialog with OK, so Host.until polls
        // until the error shows.
        assertTrue(Host.until(() -> okErrorDialog(kids.getString(R.string.Wrong_PIN_Code))));
        assertEquals("kids", zones.getCurrentZone().getId());

        // The reset link opens a confirmation; its positive button leads on to the math question
        // in the settings fragment container.
        kids.findViewById(R.id.settings_reset_pin_code).performClick();
        Host.settle(100);
        kids.findViewById(R.id.positiveButton).performClick();
        Host.settle(100);
        // Splitting on runs of non-digits leaves an empty first element when the text starts with
        // a non-digit, so indices 1 and 2 hold the two numbers: "What is 6 times 7?" gives ["",
        // "6", "7"] and the answer 42.
        String[] factors = text(kids.findViewById(R.id.settings_fragment_container), R.id.description).split("\\D+");
        text(kids.findViewById(R.id.settings_fragment_container), R.id.answer, "" + Integer.parseInt(factors[1]) * Integer.parseInt(factors[2]));
        // Two more positive clicks, each followed by a settle, confirm the answer and complete the
        // reset.
        for (int step = 0; step < 2; step++) {
            kids.findViewById(R.id.positiveButton).performClick();
            Host.settle(100);
        }
        assertFalse(zones.isPinCodeConfigured());
        // With no PIN left, the same pick of position 0 switches zones at once, to "games".
        pickZone(kids, 0);
        assertEquals("games", zones.getCurrentZone().getId());
    }

    @Test
    public void pinDialogClosedBeforeTheStoreConfigAnswers() {
        Activity settings = settings();
        // All io work started after this point waits until triggerActions; the settings activity
        // was built before the swap, so its own loading used the real io scheduler.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver to a subscriber are collected here instead of being thrown.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            settings.findViewById(R.id.change_pin_code_button).performClick();
            assertTrue(Host.until(() -> fragment(settings, "PinCodeDialogManager") != null));
            // Back closes the PIN dialog while its io work is still held.
            fragment(settings, "PinCodeDialogManager").getDialog().onBackPressed();
            Host.settle(100);
            // The held work now finishes after the dialog is gone; the test passes only if this
            // sets no PIN and reports no error.
            io.triggerActions();
            Host.settle(300);
            assertFalse(zones.isPinCodeConfigured());
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Null restores RxJava's default handlers, so later tests run on the real io scheduler
            // and default error handling.
            RxJavaPlugins.setIoSchedulerHandler(null);
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void switchZoneAndTheAppComesBackInItsTheme() {
        pickZone(settings(), 1);
        // The LaunchActivity is created only after the switch, so its toolbar shows the theme the
        // new zone applies to newly built screens.
        View toolbar = Robolectric.buildActivity(LaunchActivity.class).setup().get().findViewById(R.id.toolbar);
        assertEquals("kids theme", 0xFFF57C00, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void pickALanguageAndTheScreensComeBackInIt() {
        Activity settings = settings();
        // Checked first, so the later title change comes from the language pick and not from the
        // defaults.
        assertEquals("Settings", settings.getTitle().toString());
        RecyclerView languages = settings.findViewById(R.id.settings_languages);
        // Waits until both language rows are bound before clicking the second one's radio button.
        assertTrue(Host.until(() -> languages.getChildCount() == 2));
        languages.getChildAt(1).findViewById(R.id.radioButton).performClick();
        // Picking a language finishes the settings screen.
        assertTrue(Host.until(settings::isFinishing));
        // Started intents are popped one per call: the first is kept to rebuild SettingsActivity,
        // and the second must name LaunchActivity.
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The rebuilt settings screen shows its title in the picked language.
        assertEquals("Inställningar", Robolectric.buildActivity(SettingsActivity.class, again).setup().get().getTitle().toString());
    }

    @Test
    public void connectWithFacebook() {
        Activity settings = settings();
        // The menu and its about item are taken before login, so a rebuilt menu shows up as a
        // different MenuItem object.
        Menu menu = ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu();
        MenuItem about = menu.findItem(R.id.about);
        settings.findViewById(R.id.facebook_button).performClick();
        // The Facebook button starts an activity for result; the test answers it directly with
        // RESULT_OK and a test access token, as the login screen would.
        assertTrue(Host.until(() -> shadowOf(settings).peekNextStartedActivityForResult() != null));
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, FacebookActivity.TEST_ACCESS_TOKEN));
        try {
            // The success dialog must show, and is closed with OK, before the other checks.
            assertTrue(Host.until(() -> okErrorDialog(settings.getString(R.string.Success_to_log_in))));
            assertTrue(backend.getRecorded("sweb").stream().anyMatch(r -> "SocialConnect".equals(r.name)));
            assertTrue("account changed: menu built anew", Host.until(() -> menu.findItem(R.id.about) != about));
            assertEquals("Test User", text(settings.getWindow().getDecorView(), R.id.facebook_button_text));
        } finally {
            // Logging out in finally keeps this Facebook session from reaching other tests.
            LoginManager.getInstance().logOut();
        }
    }

    @Test
    public void oneTimeTokenInTheAppSignsInOnStartAndSaysWho() throws Exception {
        // The app's package file is replaced by a zip holding only a userdata JSON entry with a
        // one-time token.
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/pridatro/userdata.json"));
            zip.write("{\"oneTimeToken\":\"ott-alice-1\"}".getBytes("UTF-8"));
        }
        // Robolectric's package info now points at the zip, so when the app reads its own package
        // it reads this file.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.publicSourceDir = apk.getPath();
        // As in a new process, the app reads its package anew.
        Field read = PridatroTrackingIdService.class.getDeclaredField("writeToApk");
        // setAccessible lets the test write the field whatever its access; a new WriteToApk goes
        // back in finally.
        read.setAccessible(true);
        read.set(null, null);
        try {
            Robolectric.buildActivity(LaunchActivity.class).setup();
            // Starting the app must sign in with the token and show AutoLoginSuccessDialog, which
            // names the account signed into.
            assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() instanceof AutoLoginSuccessDialog));
            assertEquals("Alice Andersson", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_autologin_success_loginNameTextView));
        } finally {
            read.set(null, new PridatroTrackingIdService.WriteToApk());
        }
    }

    /**
     * Builds AppDetailActivity for app 101 through the same IntentWrapper the app uses, and
     * returns once the rate button has a click listener, which the tests take to mean the page has
     * loaded.
     */
    private Activity appPage() {
        AppTileData tile = new AppTileData();
        tile.appId = 101;
        AppDetailActivityManager.IntentWrapper wrapper = new AppDetailActivityManager.IntentWrapper();
        wrapper.app.set(tile);
        Activity page = Robolectric.buildActivity(AppDetailActivity.class, wrapper.write(app)).setup().get();
        assertTrue(Host.until(() -> page.findViewById(R.id.app_detail_rate).hasOnClickListeners()));
        return page;
    }

    private static Activity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Opens the rating dialog and returns its content view once the fragment tagged with
     * CommentsAndRatingManager's class name has one.
     */
    private static View ratingDialog(Activity page) {
        page.findViewById(R.id.app_detail_rate).performClick();
        assertTrue(Host.until(() -> fragment(page, CommentsAndRatingManager.class.getName()) != null));
        return fragment(page, CommentsAndRatingManager.class.getName()).getView();
    }

    /**
     * Matches by prefix, since the viewer's tag starts with ScreenshotDialogManager's class name;
     * returns null when no such fragment is attached.
     */
    private static DialogFragment viewer(Activity page) {
        return (DialogFragment) page.getFragmentManager().getFragments().stream()
                .filter(f -> f.getTag().startsWith(ScreenshotDialogManager.class.getName())).findFirst().orElse(null);
    }

    /**
     * A fragment without a view, still being set up or torn down, counts as absent, so waiting for
     * non-null also waits for its layout.
     */
    private static DialogFragment fragment(Activity screen, String tag) {
        Fragment shown = screen.getFragmentManager().findFragmentByTag(tag);
        return shown != null && shown.getView() != null ? (DialogFragment) shown : null;
    }

    /**
     * Waits for the dialog tagged PinCodeDialogManager, types the PIN, presses OK and settles
     * briefly; returns the view so callers can read field errors.
     */
    private static View enterPin(Activity screen, String pin) {
        assertTrue(Host.until(() -> fragment(screen, "PinCodeDialogManager") != null));
        View dialog = fragment(screen, "PinCodeDialogManager").getView();
        text(dialog, R.id.pin_code, pin);
        click(dialog, R.id.positiveButton);
        Host.settle(100);
        return dialog;
    }

    /**
     * Clicks a zone row once both rows exist, then returns a freshly built SettingsActivity that
     * callers use as the screen after the switch.
     */
    private static Activity pickZone(Activity settings, int position) {
        RecyclerView zones = settings.findViewById(R.id.settings_zones);
        assertTrue(Host.until(() -> zones.getChildCount() == 2));
        zones.getChildAt(position).performClick();
        Host.settle(100);
        return settings();
    }

    /** Closes the error dialog with OK if it shows that message. */
    private static boolean okErrorDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog with exactly this message counts; anything else returns false, so
        // Host.until keeps polling.
        if (dialog == null || !dialog.isShowing() || !message.equals(text(dialog.getWindow().getDecorView(), android.R.id.message))) {
            return false;
        }
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);
        return true;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /**
     * Returns null when the view is missing, so callers inside Host.until see a mismatch instead
     * of an exception.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view != null ? view.getText().toString() : null;
    }

    private static void text(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
