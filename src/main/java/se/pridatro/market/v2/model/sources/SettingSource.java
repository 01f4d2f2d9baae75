package se.pridatro.market.v2.model.sources;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

import javax.inject.Inject;

import io.reactivex.Observable;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * The app's settings, kept as strings in SharedPreferences ("true"/"false" for flags). A setting
 * that was never stored reads as its default.
 */
public class SettingSource implements Source<Map<SettingSource.Setting, String>> {

    private static final String SHARED_PREFERENCE_NAME = "settings";

    public enum Setting {
        USER_NAME(""),
        /** Language tag picked by the user, e.g. "sv" or "pt-BR"; "" keeps the device language. */
        LANGUAGE(""),
        PARENTAL_PIN_CODE(""),
        ZONE_SWITCHER_HAS_BEEN_SHOWN("false"),
        /** Name of a ZoneService.UsePinCode value; "" when the user has not chosen. */
        USE_PARENTAL_PIN_CODE(""),
        UNKNOWN_SOURCES_WAS_PREVIOUSLY_DISABLED("false"),
        GCM_TOKEN(""),
        /** "true" for https, anything else for http; applies to every host below. */
        NETWORK_HTTPS("true"),
        /** Host (and optional port) of the store backend, e.g. "localhost:8080". */
        NETWORK_HOST("store.example"),
        /** Host that remote logs are posted to. */
        NETWORK_LOG_POST_HOST("store.example"),
        /** Host of the tracking service. */
        NETWORK_TSA_HOST("store.example"),
        /** Store name used in tracking URLs. */
        STORE_NAME("store");

        private final String defaultValue;

        Setting(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    }

    private final Context context;
    private final Setting[] keys;

    /**
     * asObservable() emits every setting.
     */
    @Inject
    public SettingSource(Context context) {
        this(context, Setting.values());
    }

    /**
     * asObservable() emits only the given settings (all of them when none are given).
     */
    public SettingSource(Context context, Setting... keys) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.keys = keys.length > 0 ? keys : Setting.values();
    }

    /**
     * The stored value, or the setting's default ("" for most) when none is stored.
     */
    public <T> T getBlockingValue(Setting key) {
        return getBlockingValue(key, null);
    }

    /**
     * The stored value, else {@code defaultValue}, else the setting's default. Never null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getBlockingValue(Setting key, T defaultValue) {
        String value = getPreferences().getString(key.name(), null);
        if (value != null) {
            return (T) value;
        }
        return defaultValue != null ? defaultValue : (T) key.getDefaultValue();
    }

    /**
     * Stores {@code String.valueOf(value)} and waits for the write; null removes the setting.
     */
    public <T> void putBlockingValue(Setting key, T value) {
        write(key, value != null ? String.valueOf(value) : null);
    }

    /**
     * On subscription stores the value (null removes it) and emits whether the write succeeded.
     */
    public Observable<Boolean> setValue(Setting key, String value) {
        return Observable.fromCallable(() -> write(key, value));
    }

    /**
     * On subscription emits one Result with the value of each setting this source was made for,
     * then completes.
     */
    @Override
    public Observable<Result<Map<Setting, String>>> asObservable() {
        return Observable.fromCallable(() -> {
            Map<Setting, String> values = new EnumMap<>(Setting.class);
            for (Setting key : keys) {
                values.put(key, this.<String>getBlockingValue(key));
            }
            return values;
        }).compose(Result.tryCatchResult());
    }

    private boolean write(Setting key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value != null) {
            editor.putString(key.name(), value);
        } else {
            editor.remove(key.name());
        }
        return editor.commit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
