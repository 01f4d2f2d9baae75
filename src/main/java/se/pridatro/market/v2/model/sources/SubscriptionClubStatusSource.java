package se.pridatro.market.v2.model.sources;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.SubscriptionClubStatusResource;
import se.pridatro.market.v2.model.ErrorHandler;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.SubscriptionClubListData.SubscriptionClubList;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.util.gson.GsonJson;
import se.pridatro.market.v2.util.resultset.Result;
import se.pridatro.market.v2.util.resultset.Success;

/**
 * The user's standing in the subscription clubs. Every fetch from the backend is kept on the
 * device (SharedPreferences, as JSON) with its time; CACHED reads use that copy while it is
 * there and not marked old.
 */
public class SubscriptionClubStatusSource {

    public enum CachePolicy {
        /** The kept copy when there is a usable one, else a fetch. */
        CACHED,
        /** Always a fetch. */
        NOT_CACHED
    }

    /** A kept copy older than this is renewed by {@link #updateCacheIfNeeded()}. */
    private static final long MAX_CACHE_AGE_MILLIS = TimeUnit.HOURS.toMillis(1);

    private static final String PREFERENCES = "SubscriptionClubStatusSource";
    private static final String LIST = "list";
    private static final String TIME = "time";
    private static final String OLD = "old";

    private final Context context;
    private final SwebConfiguration configuration;
    private final ServiceProvider serviceProvider = new ServiceProvider();

    @Inject
    public SubscriptionClubStatusSource(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.configuration = new SwebConfiguration(context);
    }

    /**
     * Emits the club list once, as a Success, or a Failure once the handler gives up.
     */
    public Source<SubscriptionClubList> asObservable(final CachePolicy policy, final ErrorHandler handler) {
        return () -> Observable.defer(() -> {
            if (policy == CachePolicy.CACHED && isCacheUsable()) {
                Result<SubscriptionClubList> cached = getSubscriptionClubListFromCacheDirectly();
                if (cached != null) {
                    return Observable.just(cached);
                }
            }
            return fetch(handler).compose(Result.<SubscriptionClubList>tryCatchResult());
        });
    }

    /**
     * Fetches and keeps the club list when there is no kept copy, it is marked old or it is older
     * than an hour. Emits whether it fetched; a failed fetch ends in an error.
     */
    public Observable<Boolean> updateCacheIfNeeded() {
        return Observable.defer(() -> {
            boolean needed = !isCacheUsable()
                    || System.currentTimeMillis() - getPreferences().getLong(TIME, 0) > MAX_CACHE_AGE_MILLIS;
            if (!needed) {
                return Observable.just(false);
            }
            return fetch(new EmptyHandler()).map(list -> true);
        });
    }

    /**
     * Marks the kept copy old, so the next CACHED read fetches anew. Emits true.
     */
    public Observable<Boolean> setIsOld() {
        return Observable.fromCallable(() -> getPreferences().edit().putBoolean(OLD, true).commit());
    }

    /**
     * The kept copy (even one marked old) as a Success, or null when nothing is kept.
     */
    public Result<SubscriptionClubList> getSubscriptionClubListFromCacheDirectly() {
        String json = getPreferences().getString(LIST, null);
        if (json == null) {
            return null;
        }
        SubscriptionClubList list = GsonJson.tolerantGson.fromJson(json, SubscriptionClubList.class);
        return list != null ? new Success<>(list) : null;
    }

    private boolean isCacheUsable() {
        return getPreferences().contains(LIST) && !getPreferences().getBoolean(OLD, false);
    }

    private Observable<SubscriptionClubList> fetch(ErrorHandler handler) {
        return serviceProvider.performRequest(SubscriptionClubStatusResource.class,
                new SubscriptionClubStatusResource.SubscriptionClubStatusReq(), handler, configuration)
                .map(response -> {
                    SubscriptionClubList list = response;
                    getPreferences().edit()
                            .putString(LIST, GsonJson.tolerantGson.toJson(list, SubscriptionClubList.class))
                            .putLong(TIME, System.currentTimeMillis())
                            .putBoolean(OLD, false)
                            .commit();
                    return list;
                });
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
