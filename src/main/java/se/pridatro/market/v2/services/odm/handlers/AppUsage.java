/*
 * Handles an app-usage message by parsing its JSON request and, only for RESUME, pairing it with
 * the first cached subscription-club status to enqueue a WpkStartData event. That event names the
 * subscribed (or first) club and the calling package, and the handler then answers with an empty
 * AppUsageResp. A PAUSE request is dropped by the filter, so combineLatest completes without
 * emitting and no response item is produced.
 */
package se.pridatro.market.v2.services.odm.handlers;

import android.app.PendingIntent;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import se.pridatro.market.v2.model.data.event.WpkStartData;
import se.pridatro.market.v2.model.errorhandler.gui.BlockingActionErrorHandler;
import se.pridatro.market.v2.model.sources.EventQueueSource;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;
import se.pridatro.market.v2.services.odm.OdmContext;
import se.pridatro.market.v2.services.odm.OnOdmMessage;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;
import se.pridatro.market.v2.util.gson.Required;
import se.pridatro.market.v2.util.resultset.Result;

public class AppUsage implements OnOdmMessage {

    /**
     * Wrapper name under which the request JSON is expected; AppUsageReq uses the same constant.
     */
    public static final String REQ = "AppUsageReq";

    @AdvancedTypeAdapterFactory.SerializedAsWrapped(value = REQ)
    public static class AppUsageReq {
        @SerializedName("type")
        @Required
        public Action type;
    }

    public enum Action {
        @SerializedName("RESUME")
        RESUME,

        @SerializedName("PAUSE")
        PAUSE
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped(value = "AppUsageResp")
    public static class AppUsageResp {

    }

    private final SubscriptionClubStatusSource subscriptionClubStatusSource;
    private final EventQueueSource queue;

    @Inject
    public AppUsage(SubscriptionClubStatusSource subscriptionClubStatusSource, EventQueueSource queue) {
        this.subscriptionClubStatusSource = subscriptionClubStatusSource;
        this.queue = queue;
    }

    /**
     * Resolves the caller's package name from the PendingIntent through the context, then takes
     * the same path as the package-name overload.
     */
    @Override
    public Observable<Object> onMessage(OdmContext ctx, PendingIntent sender, int pv, String action, String data, boolean isUntrusted) {
        String packageName = ctx.getPackageName(sender);
        return onMessage(ctx, packageName, pv, action, data, isUntrusted);
    }

    @Override
    public Observable<Object> onMessage(OdmContext ctx, String packageName, int pv, String action, String data, boolean isUntrusted) {
        // combineLatest waits for one parsed RESUME request and one club status, then builds a
        // single event from them. If either source completes empty, such as on PAUSE, the whole
        // chain completes with nothing. firstOrError turns an empty status stream into an error.
        // The trampoline schedulers keep the work on the subscribing thread, and the timeout fails
        // the chain if 60 seconds pass with no item.
        return Observable.combineLatest(
                getRequestFromData(ctx, data).filter(r -> r.type == Action.RESUME),
                subscriptionClubStatusSource
                        .asObservable(SubscriptionClubStatusSource.CachePolicy.CACHED, new BlockingActionErrorHandler(ctx.getContext()))
                        .asObservable()
                        .firstOrError()
                        .toObservable()
                        .compose(Result.asThrows()),
                (req, status) -> new WpkStartData(
                        status.getSubscribedClubOrFirst().club,
                        packageName)
        ).flatMap(queue::addValue)
                .timeout(60, TimeUnit.SECONDS)
                .observeOn(Schedulers.trampoline())
                .subscribeOn(Schedulers.trampoline())
                .map(__ -> new AppUsageResp());
    }

    /**
     * Emits the parsed request or an error when fromJson returns null; the onComplete after an
     * error has no effect on an RxJava emitter.
     */
    private Observable<AppUsageReq> getRequestFromData(OdmContext ctx, String data) {
        return Observable.create(e -> {
            AppUsageReq request = ctx.fromJson(data, AppUsageReq.class);
            if (request != null) {
                e.onNext(request);
            } else {
                e.onError(new Exception("Can't parse request"));
            }
            e.onComplete();
        });
    }

}
