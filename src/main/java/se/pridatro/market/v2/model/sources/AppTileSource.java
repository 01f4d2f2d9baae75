package se.pridatro.market.v2.model.sources;

import android.content.Context;

import io.reactivex.Observable;

import se.pridatro.market.v2.com.sweb.RequestOptions;
import se.pridatro.market.v2.model.ErrorHandler;
import se.pridatro.market.v2.model.data.ListTileRequestData;
import se.pridatro.market.v2.model.data.StoreConfigData;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;

/**
 * Lists of app tiles from the backend, one AppTileFetcher per request. The image query strings
 * come from the store configuration; without one the image URIs stay as the backend sends them.
 */
public class AppTileSource {

    private final Context context;

    public AppTileSource(Context context) {
        this.context = context;
    }

    public TileSource asSource(ListTileRequestData request, ErrorHandler handler) {
        Observable<StoreConfigData.ImageQueryParams> imageQueryParams = new StoreConfigSource(context)
                .asSource(new EmptyHandler())
                .asObservable()
                .map(result -> result.isSuccess() && result.get().imageQueryParams != null
                        ? result.get().imageQueryParams
                        : StoreConfigData.EMPTY_IMAGE_QUERY_PARAMS);
        return new AppTileFetcher(context, request, imageQueryParams, handler, new RequestOptions());
    }
}
