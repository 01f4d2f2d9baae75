package se.pridatro.market.v2.com.sweb.simplecdn;

import android.content.Context;
import android.net.Uri;

import io.reactivex.Observable;

import se.pridatro.market.v2.com.sweb.RequestOptions;
import se.pridatro.market.v2.com.sweb.SwebClient;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.GsonJson;

/**
 * Asks the backend for public (not per-user) data in a form caches can keep: a GET of
 * {base}/api/cdn/{name}?req={the wrapped request}, where name is the resource's (the request
 * class is nested in its resource, e.g. ListResource.ListReq gives "List"). No thread switch
 * inside: callers add subscribeOn.
 *
 * @param <T> what the caller makes of the answers
 */
public class CdnRequestHandler<T> {
    private final SwebConfiguration configuration;

    public CdnRequestHandler(Context context) {
        this.configuration = new SwebConfiguration(context);
    }

    /**
     * Emits the answer, a respClass, once.
     */
    public <Q, R> Observable<Object> performRequest(Q request, Class<? extends Q> reqClass, Class<R> respClass, RequestOptions options) {
        return Observable.<Object>fromCallable(() -> {
            Class<?> resourceClass = reqClass.getEnclosingClass() != null ? reqClass.getEnclosingClass() : reqClass;
            String url = Uri.parse(configuration.getBaseUrl() + "/api/cdn/" + SwebResource.nameOf(resourceClass))
                    .buildUpon()
                    .appendQueryParameter("req", GsonJson.wrappedJsonObjectAdapter.toJson(request).toString())
                    .build()
                    .toString();
            boolean allowCached = options == null || options.allowCached;
            return SwebClient.get(configuration, url, respClass, allowCached ? null : "no-cache");
        });
    }
}
