/*
 * Checks the data layer's basic contracts under Robolectric. It covers how Result.combine and
 * Result.asThrows treat successes and failures, and how GsonJson's strict and tolerant instances
 * read the wrapped GcmNotify JSON. It also covers how SettingSource falls back to defaults and how
 * those settings decide SwebConfiguration's base URL. Only the settings test touches state outside
 * its own objects: the values stored for the application context.
 */
package se.pridatro.market.v2;

import android.content.Context;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.Observable;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.model.sources.SettingSource.Setting;
import se.pridatro.market.v2.services.gcm.req.GcmNotify;
import se.pridatro.market.v2.util.gson.GsonJson;
import se.pridatro.market.v2.util.resultset.Failure;
import se.pridatro.market.v2.util.resultset.Result;
import se.pridatro.market.v2.util.resultset.Success;
import se.pridatro.snakebyte.StandInApplication;

import static org.junit.Assert.*;

/** The rules the data layer rests on: results, the wrapped JSON, the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class DataRulesTest {

    @Test
    public void combineJoinsTwoSuccessesElseKeepsTheFirstFailure() {
        // Two distinct exceptions let assertSame tell which failure combine kept.
        Exception a = new Exception("a"), b = new Exception("b");
        IllegalStateException thrown = new IllegalStateException("combiner");
        // Two successes are joined by the combiner, 2 + 3 giving 5; assertEquals compares with
        // equals against a fresh Success, so Success must compare by value.
        assertEquals(new Success<>(5), Result.combine(new Success<>(2), new Success<>(3), Integer::sum));
        // With both sides failing, the first argument's exception a is kept and b is dropped.
        assertSame(a, Result.combine(new Failure<Integer>(a), new Failure<Integer>(b), Integer::sum).asFailure().exception());
        // A failure on the right still surfaces when the left side succeeded.
        assertSame(b, Result.combine(new Success<>(2), new Failure<Integer>(b), Integer::sum).asFailure().exception());
        // A combiner that throws ends up as a Failure carrying that exception instead of escaping
        // combine; the explicit type arguments are needed because the lambda never returns a value
        // to infer Integer from.
        assertSame(thrown, Result.<Integer, Integer, Integer>combine(new Success<>(2), new Success<>(3), (x, y) -> {
            throw thrown;
        }).asFailure().exception());
    }

    @Test
    public void asThrowsPassesValuesOnAndEndsAtTheFirstFailure() {
        Exception down = new Exception("down");
        // asThrows unwraps each Success into a plain item and turns the first Failure into
        // onError, so the stream emits 1, then errors with down, and the trailing Success(2) never
        // arrives.
        Observable.<Result<Integer>>just(new Success<>(1), new Failure<>(down), new Success<>(2))
                .compose(Result.<Integer>asThrows())
                .test()
                .assertValues(1)
                .assertError(down);
    }

    @Test
    public void wrappedJsonRoundTripsAndStrictGsonRefusesAMissingRequiredField() {
        // The object sits under one key named after the class, and strictGson has to both read and
        // write this wrapping.
        String json = "{\"GcmNotify\":{\"title\":\"News\",\"message\":\"Three new games\"}}";
        GcmNotify read = GsonJson.strictGson.fromJson(json, GcmNotify.class);
        assertEquals("Three new games", read.message);
        // Parsed trees are compared rather than strings, so key order and whitespace in toJson's
        // output do not matter.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(GsonJson.strictGson.toJson(read)));

        String noMessage = "{\"GcmNotify\":{\"title\":\"News\"}}";
        try {
            GsonJson.strictGson.fromJson(noMessage, GcmNotify.class);
            // Reaching this line means strictGson accepted the object without its message field.
            fail("message is required");
        } catch (JsonSyntaxException expected) {
        }
        // tolerantGson reads the same text and leaves the missing field null instead of throwing.
        assertNull(GsonJson.tolerantGson.fromJson(noMessage, GcmNotify.class).message);
    }

    @Test
    public void settingsReadTheirDefaultsUntilSetAndTheBackendAddressFollowsThem() {
        Context app = RuntimeEnvironment.getApplication();
        SettingSource settings = new SettingSource(app);
        // Unset settings return their built-in defaults as strings, "store" for STORE_NAME and
        // "false" for the flag.
        assertEquals("store", settings.getBlockingValue(Setting.STORE_NAME));
        assertEquals("false", settings.getBlockingValue(Setting.ZONE_SWITCHER_HAS_BEEN_SHOWN));
        // When the caller passes a default, it is returned while LANGUAGE is unset.
        assertEquals("sv", settings.getBlockingValue(Setting.LANGUAGE, "sv"));

        // Once set, the stored value wins over any passed default, as the "other" read below
        // shows.
        settings.putBlockingValue(Setting.STORE_NAME, "kids");
        // setValue returns an Observable whose first item, true here, reports the write.
        assertTrue(settings.setValue(Setting.USER_NAME, "Ann").blockingFirst());
        assertEquals("kids", settings.getBlockingValue(Setting.STORE_NAME, "other"));
        // A second SettingSource limited to two settings sees the writes made through the first,
        // and its map's toString must list exactly those two entries in this order.
        assertEquals("{USER_NAME=Ann, STORE_NAME=kids}",
                new SettingSource(app, Setting.USER_NAME, Setting.STORE_NAME).asObservable().blockingFirst().get().toString());
        // Writing null clears the value, so the next read falls back to "store" again.
        settings.putBlockingValue(Setting.STORE_NAME, null);
        assertEquals("store", settings.getBlockingValue(Setting.STORE_NAME));

        // The run points the backend here through the settings; without them it is a plain default host.
        assertEquals("http://" + StandInApplication.backend().getHostAndPort(), new SwebConfiguration(app).getBaseUrl());
        settings.putBlockingValue(Setting.NETWORK_HTTPS, null);
        settings.putBlockingValue(Setting.NETWORK_HOST, null);
        // A new SwebConfiguration is built for each check, so it reads the settings as they stand
        // at that moment.
        assertEquals("https://store.example", new SwebConfiguration(app).getBaseUrl());
    }
}
