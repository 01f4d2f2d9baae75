package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * STAND-IN for Google Play services' InstanceID, which cannot be had in this build (the push
 * service is not reachable from here). It asks no server: the first getToken for a sender and
 * scope makes a random token and keeps it in the app's shared preferences, so the same install
 * gets the same token again until its data is cleared.
 */
public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The token of this install for the sender (authorizedEntity) and scope, e.g. "GCM"; extras are
     * not used.
     *
     * @throws IOException when no sender is given, as the push service answers then
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity)) {
            throw new IOException("INVALID_SENDER");
        }
        String key = authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = preferences.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
