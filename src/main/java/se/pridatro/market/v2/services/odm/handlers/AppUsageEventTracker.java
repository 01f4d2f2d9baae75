package se.pridatro.market.v2.services.odm.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.model.sources.ParentalControlListMembersSource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;
import se.pridatro.market.v2.util.gson.GsonJson;

/**
 * The play time of the family's members on this device, kept on the device (SharedPreferences)
 * until it is sent to the backend. Each tracked use of an app by a member extends that member's
 * latest event of the app, if it is of the same day and not older than SESSION_GAP; otherwise it
 * starts a new event.
 */
public class AppUsageEventTracker {

    /** Uses of an app further apart than this are separate sessions. */
    public static final long SESSION_GAP = TimeUnit.MINUTES.toMillis(5);

    private static final String PREFERENCES = "AppUsageEventTracker";
    private static final String EVENTS = "events";
    private static final Object LOCK = new Object();

    /**
     * One session of a member in an app (given by package name or by app id): from its first to its
     * last tracked use, within one day.
     */
    public static class AppUsageEvent {
        public String id;
        public String memberId;
        public String packageName;
        public Integer appId;
        /** The day, as yyyy-MM-dd in the device's time zone. */
        public String date;
        public long startTime;
        public long endTime;

        public AppUsageEvent() {
        }

        public String getMemberId() {
            return memberId;
        }

        public String getPackageName() {
            return packageName;
        }

        public Integer getAppId() {
            return appId;
        }

        public String getDate() {
            return date;
        }

        /** Milliseconds played. */
        public long getDuration() {
            return endTime - startTime;
        }
    }

    /**
     * The backend resource the events are posted to.
     */
    public static class ParentalControlAppUsageResource extends SwebResource<AppUsageReq, AppUsageResp> {
        public ParentalControlAppUsageResource() {
            super(AppUsageReq.class, AppUsageResp.class);
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("ParentalControlAppUsageReq")
    public static class AppUsageReq {
        public List<AppUsageEvent> events;

        public AppUsageReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("ParentalControlAppUsageResp")
    public static class AppUsageResp {
        public AppUsageResp() {
        }
    }

    private final Context context;
    private final ServiceProvider serviceProvider = new ServiceProvider();

    public AppUsageEventTracker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Records that the member uses the app at the timestamp (milliseconds since the epoch).
     */
    public void trackApp(long timestamp, String packageName, Integer appId, String memberId) {
        String date = dateOf(timestamp);
        synchronized (LOCK) {
            List<AppUsageEvent> events = getAppUsageEvents();
            AppUsageEvent latest = null;
            for (AppUsageEvent event : events) {
                if (TextUtils.equals(event.memberId, memberId) && TextUtils.equals(event.packageName, packageName)
                        && (event.appId == null ? appId == null : event.appId.equals(appId))
                        && (latest == null || event.endTime > latest.endTime)) {
                    latest = event;
                }
            }
            if (latest != null && date.equals(latest.date) && timestamp >= latest.endTime
                    && timestamp - latest.endTime <= SESSION_GAP) {
                latest.endTime = timestamp;
            } else {
                AppUsageEvent event = new AppUsageEvent();
                event.id = UUID.randomUUID().toString();
                event.memberId = memberId;
                event.packageName = packageName;
                event.appId = appId;
                event.date = date;
                event.startTime = timestamp;
                event.endTime = timestamp;
                events.add(event);
            }
            save(events);
        }
    }

    /**
     * The event with the most recent use, or null when none is kept.
     */
    public AppUsageEvent getLatest() {
        AppUsageEvent latest = null;
        for (AppUsageEvent event : getAppUsageEvents()) {
            if (latest == null || event.endTime > latest.endTime) {
                latest = event;
            }
        }
        return latest;
    }

    /**
     * The events not yet sent to the backend.
     */
    public List<AppUsageEvent> getAppUsageEvents() {
        String json = getPreferences().getString(EVENTS, null);
        List<AppUsageEvent> events = json != null
                ? GsonJson.tolerantGson.<List<AppUsageEvent>>fromJson(json, new TypeToken<List<AppUsageEvent>>() {
                }.getType())
                : null;
        return events != null ? events : new ArrayList<AppUsageEvent>();
    }

    /**
     * Sends the kept events to the backend and forgets the time sent; the family's kept members are
     * dropped, so that their usage is read anew with the time sent. Emits true once sent (at once
     * when there is nothing to send); fails when the backend cannot be reached.
     */
    public Observable<Boolean> sendEvents() {
        return Observable.defer(() -> {
            final List<AppUsageEvent> events = getAppUsageEvents();
            if (events.isEmpty()) {
                return Observable.just(true);
            }
            AppUsageReq request = new AppUsageReq();
            request.events = events;
            return serviceProvider.performRequest(ParentalControlAppUsageResource.class, request, new EmptyHandler(),
                    new SwebConfiguration(context))
                    .map(response -> {
                        ParentalControlListMembersSource.forgetMembers();
                        forgetSent(events);
                        return true;
                    });
        });
    }

    /**
     * Removes the sent events; an event that went on while it was being sent keeps only the time
     * after the part sent.
     */
    private void forgetSent(List<AppUsageEvent> sent) {
        synchronized (LOCK) {
            List<AppUsageEvent> events = getAppUsageEvents();
            for (AppUsageEvent sentEvent : sent) {
                for (Iterator<AppUsageEvent> it = events.iterator(); it.hasNext(); ) {
                    AppUsageEvent event = it.next();
                    if (event.id != null && event.id.equals(sentEvent.id)) {
                        if (event.endTime <= sentEvent.endTime) {
                            it.remove();
                        } else {
                            event.startTime = sentEvent.endTime;
                        }
                    }
                }
            }
            save(events);
        }
    }

    private void save(List<AppUsageEvent> events) {
        getPreferences().edit().putString(EVENTS, GsonJson.tolerantGson.toJson(events)).commit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String dateOf(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp));
    }
}
