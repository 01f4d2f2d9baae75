package se.pridatro.snakebyte;

import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import se.pridatro.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part in a run: turns the main looper while background work finishes, moving
 * the device clock on with real time so delayed messages come due.
 */
public final class Host {

    private Host() {
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            tick();
        }
        return false;
    }

    /** Runs the main looper for the given time, so the screen settles. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            tick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login link's token for the user: the payload a partner signs with its catalogue key. */
    public static String loginToken(String user) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String payload = "{\"user\":\"" + user + "\",\"timestamp\":" + time + ",\"key\":\"partner-1\",\"signature\":\""
                + BackendServer.signUserId(StandInApplication.backend().getCatalogue().signingKeys.get("partner-1"), user, time) + "\"}";
        return Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Waits 20 ms, then runs what came due on the main looper in those 20 ms. */
    private static void tick() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
