/*
 * Turns the local broadcasts that carry push message data into RxJava streams bound to a
 * Lifecycle. PridatroGcmListenerService sends each message with INTENT_ACTION. asObservable
 * subscribes through the lifecycle, and its typed form parses the "req" extra from JSON into the
 * requested class, dropping messages that fail to parse.
 */
package se.pridatro.market.v2.services.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonSyntaxException;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.activitys.Lifecycle;
import se.pridatro.market.v2.util.gson.GsonJson;

public class GcmObservable {
    /**
     * Action of the local broadcasts sent by PridatroGcmListenerService. Receivers match it through
     * INTENT_FILTER.
     */
    public static final String INTENT_ACTION = GcmObservable.class.getCanonicalName();
    private static final IntentFilter INTENT_FILTER = new IntentFilter(INTENT_ACTION);
    protected final Context context;

    @Inject
    public GcmObservable(Context context) {
        this.context = context;
    }

    public Observable<Intent> asObservable(Lifecycle lifecycle) {
        return lifecycle.localBroadcastObservable(context, INTENT_FILTER);
    }

    /**
     * parseIntent runs in both filter and map. Any intent whose parse gives null is removed by the
     * filter, so map never emits null downstream.
     */
    public <T> Observable<? extends T> asObservable(Lifecycle lifecycle, Class<? extends T> clazz) {
        return lifecycle.localBroadcastObservable(context, INTENT_FILTER)
                .filter(intent -> parseIntent(intent, clazz) != null)
                .map(intent -> parseIntent(intent, clazz));
    }

    /**
     * Returns null when Gson reports a JsonSyntaxException, and the filter above treats that as a
     * message to skip. Any other exception from the adapter reaches the stream as an error.
     */
    private <T> T parseIntent(Intent intent, Class<? extends T> clazz) {
        try {
            if (intent.hasExtra("req")) {
                String req = intent.getStringExtra("req");
                Logger.local().INFO.log("GCM " + req);
                return GsonJson.wrappedJsonObjectAdapter.fromJson(req, clazz);
            }
            // An intent without a "req" extra is parsed from an empty string, so the adapter's
            // result for empty input decides whether such a message passes the filter.
            return GsonJson.wrappedJsonObjectAdapter.fromJson("", clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
