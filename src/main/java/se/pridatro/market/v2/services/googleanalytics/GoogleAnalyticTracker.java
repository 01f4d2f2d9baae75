package se.pridatro.market.v2.services.googleanalytics;

import android.content.Context;

import com.standin.analytics.AnalyticsStandIn;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.pridatro.market.v2.services.account.PridatroTrackingIdService;

/**
 * Sends screen views, events and timings as analytics hits. Google Analytics cannot be had in
 * this build, so the hits go to AnalyticsStandIn, which records them.
 * <p>
 * A hit carries the analytics id as its client id. Until PridatroTrackingIdService has stored
 * the ids, a hit cannot be sent yet: the observables then signal NoSuchElementException, which
 * PridatroTracker takes as "queue and replay later".
 * Hits are sent on a background thread, as an analytics client dispatches them.
 */
@Singleton
public class GoogleAnalyticTracker {

    public static final String HIT_TYPE = "type";
    public static final String HIT_CLIENT_ID = "clientId";
    public static final String HIT_SCREEN_NAME = "screenName";
    public static final String HIT_EVENT = "event";
    public static final String HIT_CATEGORY = "category";
    public static final String HIT_ACTION = "action";
    public static final String HIT_NAME = "name";
    public static final String HIT_LABEL = "label";
    public static final String HIT_VALUE = "value";

    public static final String TYPE_SCREENVIEW = "screenview";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_TIMING = "timing";

    private final Context context;

    @Inject
    public GoogleAnalyticTracker(Context context, PridatroTrackingIdService pridatroTrackingIdService) {
        this.context = context;
        // Reading the ids parses the APK once; it runs off the calling thread, and hits sent
        // before it has finished are queued by the caller.
        Schedulers.io().scheduleDirect(pridatroTrackingIdService::getAnalyticsIds);
    }

    public Observable<Boolean> sendScreenName(final String screenName) {
        return Observable.fromCallable(() -> {
            Map<String, String> hit = newHit(TYPE_SCREENVIEW);
            hit.put(HIT_SCREEN_NAME, screenName);
            AnalyticsStandIn.send(hit);
            return true;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * @param event the full event string, of which category and action are the first two parts
     */
    public Observable<Boolean> sendEvent(final String event, final String category, final String action,
            final String label, final long value) {
        return Observable.fromCallable(() -> {
            Map<String, String> hit = newHit(TYPE_EVENT);
            hit.put(HIT_EVENT, event);
            hit.put(HIT_CATEGORY, category);
            hit.put(HIT_ACTION, action);
            hit.put(HIT_LABEL, label);
            hit.put(HIT_VALUE, String.valueOf(value));
            AnalyticsStandIn.send(hit);
            return true;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * @param label may be null; the hit then has no label
     */
    public Observable<Boolean> sendTiming(final String category, final String name, final long value,
            final String label) {
        return Observable.fromCallable(() -> {
            Map<String, String> hit = newHit(TYPE_TIMING);
            hit.put(HIT_CATEGORY, category);
            hit.put(HIT_NAME, name);
            hit.put(HIT_VALUE, String.valueOf(value));
            if (label != null) {
                hit.put(HIT_LABEL, label);
            }
            AnalyticsStandIn.send(hit);
            return true;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Starts a hit with its type and client id (the first stored analytics id, as the tracking
     * service uses). Throws NoSuchElementException while no id is stored yet.
     */
    private Map<String, String> newHit(String type) {
        HashSet<String> ids = PridatroTrackingIdService.getAnalyticIds(context);
        if (ids.isEmpty()) {
            throw new NoSuchElementException("No analytics id stored yet");
        }
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put(HIT_TYPE, type);
        hit.put(HIT_CLIENT_ID, ids.iterator().next());
        return hit;
    }
}
