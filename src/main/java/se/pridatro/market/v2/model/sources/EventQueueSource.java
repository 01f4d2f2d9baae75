package se.pridatro.market.v2.model.sources;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;
import se.pridatro.market.v2.util.gson.GsonJson;

/**
 * Events (such as WpkStartData) waiting to be sent to the backend. They are kept on the device
 * (SharedPreferences, one JSON entry per event, keyed by its class) until a send has delivered
 * them, so none is lost while the device is offline.
 */
public class EventQueueSource {

    private static final String PREFERENCES = "EventQueueSource";
    private static final String KEY_SEPARATOR = ":";

    /**
     * The event classes a queue sends; events of other classes stay queued.
     */
    public static class EventQueueSourceTypes {
        private final List<Class<?>> types;

        public EventQueueSourceTypes(List<? extends Class<?>> types) {
            this.types = new ArrayList<>(types);
        }

        public List<Class<?>> getTypes() {
            return types;
        }
    }

    /**
     * The backend resource events are posted to: {"EventReq": {"events": [{"WpkStartData": {...}},
     * ...]}}.
     */
    public static class EventResource extends SwebResource<EventReq, EventResp> {
        public EventResource() {
            super(EventReq.class, EventResp.class);
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("EventReq")
    public static class EventReq {
        public List<Object> events;

        public EventReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("EventResp")
    public static class EventResp {
        public EventResp() {
        }
    }

    private final Context context;
    private final EventQueueSourceTypes types;
    private final ServiceProvider serviceProvider = new ServiceProvider();

    public EventQueueSource(Context context, EventQueueSourceTypes types) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.types = types;
    }

    /**
     * Queues the event; emits true once it is stored.
     */
    public Observable<Boolean> addValue(Object value) {
        return Observable.fromCallable(() -> getPreferences().edit()
                .putString(value.getClass().getName() + KEY_SEPARATOR + UUID.randomUUID(), GsonJson.tolerantGson.toJson(value))
                .commit());
    }

    /**
     * Sends the queued events of this queue's types in one request and removes them once the
     * backend has taken them. Emits the number sent (0 without a request when none is queued).
     */
    public Observable<Integer> send() {
        return Observable.defer(() -> {
            final List<String> keys = new ArrayList<>();
            final List<Object> events = new ArrayList<>();
            for (Map.Entry<String, ?> entry : getPreferences().getAll().entrySet()) {
                Class<?> type = typeOf(entry.getKey());
                if (type == null || !(entry.getValue() instanceof String)) {
                    continue;
                }
                Object event = GsonJson.tolerantGson.fromJson((String) entry.getValue(), type);
                if (event != null) {
                    keys.add(entry.getKey());
                    events.add(event);
                }
            }
            if (events.isEmpty()) {
                return Observable.just(0);
            }
            EventReq request = new EventReq();
            request.events = events;
            return serviceProvider.performRequest(EventResource.class, request, new EmptyHandler(), new SwebConfiguration(context))
                    .map(response -> {
                        SharedPreferences.Editor editor = getPreferences().edit();
                        for (String key : keys) {
                            editor.remove(key);
                        }
                        editor.commit();
                        return events.size();
                    });
        });
    }

    /**
     * The queue type an entry's key names, or null when it is not one of this queue's types.
     */
    private Class<?> typeOf(String key) {
        int end = key.indexOf(KEY_SEPARATOR);
        String className = end >= 0 ? key.substring(0, end) : key;
        for (Class<?> type : types.getTypes()) {
            if (type.getName().equals(className)) {
                return type;
            }
        }
        return null;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
