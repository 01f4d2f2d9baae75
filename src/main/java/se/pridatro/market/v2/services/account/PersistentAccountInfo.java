package se.pridatro.market.v2.services.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account the backend gave this device, kept on the device: the user id the backend session
 * belongs to. SessionSource stores it when the session is read.
 */
public class PersistentAccountInfo {

    private static final String PREFERENCES = "PersistentAccountInfo";
    private static final String USER_ID = "userId";

    private final Context context;

    public PersistentAccountInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The stored user id, or null when none is known yet.
     */
    public String getUserId() {
        return getPreferences(context).getString(USER_ID, null);
    }

    public void setUserId(String userId) {
        getPreferences(context).edit().putString(USER_ID, userId).apply();
    }

    /**
     * Forgets the stored account, so the next session read fetches it anew.
     */
    public void clear(Context context) {
        getPreferences(context).edit().clear().apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
