package se.pridatro.market.v2.com.sweb;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

import se.pridatro.market.v2.model.sources.SettingSource;

/**
 * Where and how the store backend is reached: scheme and host from the settings
 * (NETWORK_HTTPS, NETWORK_HOST), timeouts, and the session id the backend handed out.
 */
public class SwebConfiguration {
    private static final String SESSION_PREFERENCES = "SwebSession";
    private static final String SESSION_ID = "sessionId";

    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int READ_TIMEOUT_MILLIS = 30000;

    private final Context context;

    @Inject
    public SwebConfiguration(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * {scheme}://{host}, e.g. "https://store.example"; reads the settings (blocking).
     */
    public String getBaseUrl() {
        SettingSource settings = new SettingSource(context);
        String https = settings.<String>getBlockingValue(SettingSource.Setting.NETWORK_HTTPS);
        String host = settings.<String>getBlockingValue(SettingSource.Setting.NETWORK_HOST);
        return BaseProtocol.getProtocolOfBoolean(https) + "://" + host;
    }

    /**
     * URL of a resource of the sweb API, e.g. name "List" gives {base}/api/sweb/List.
     */
    public String getApiUrl(String name) {
        return getBaseUrl() + "/api/sweb/" + name;
    }

    public int getConnectTimeoutMillis() {
        return CONNECT_TIMEOUT_MILLIS;
    }

    public int getReadTimeoutMillis() {
        return READ_TIMEOUT_MILLIS;
    }

    /**
     * The session id the backend handed out, or null when there is none yet.
     */
    public String getSessionId() {
        return getSessionPreferences().getString(SESSION_ID, null);
    }

    public void setSessionId(String sessionId) {
        getSessionPreferences().edit().putString(SESSION_ID, sessionId).apply();
    }

    private SharedPreferences getSessionPreferences() {
        return context.getSharedPreferences(SESSION_PREFERENCES, Context.MODE_PRIVATE);
    }
}
