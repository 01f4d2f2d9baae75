package se.pridatro.market.v2.model.sources;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import javax.inject.Inject;

/**
 * Loads images from URIs into ImageViews, and into the image cache, with Picasso.
 */
public class ImageLoader {

    @Inject
    public ImageLoader() {
    }

    /**
     * Loads the image into target, applying the transformations in order. Emits true once the
     * image is shown, false when it could not be loaded (also for a null or empty uri), then
     * completes. Subscribe on the main thread.
     */
    public Observable<Boolean> loadImageObservable(final Context context, final String uri, final ImageView target,
            final Transformation... transformations) {
        return Observable.create(emitter -> {
            if (TextUtils.isEmpty(uri)) {
                emitter.onNext(false);
                emitter.onComplete();
                return;
            }
            request(context, uri, transformations).into(target, reportTo(emitter));
        });
    }

    /**
     * Loads the image into target without reporting the outcome. A null or empty uri leaves
     * target unchanged.
     */
    public void loadImage(Context context, String uri, ImageView target, Transformation... transformations) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        request(context, uri, transformations).into(target);
    }

    /**
     * Shows placeholder while loading (and if loading fails).
     *
     * @param fit true to scale the image to the size of target
     */
    public void loadImage(Context context, String uri, @DrawableRes int placeholder, boolean fit, ImageView target,
            Transformation transformation) {
        if (TextUtils.isEmpty(uri)) {
            target.setImageResource(placeholder);
            return;
        }
        RequestCreator request = request(context, uri, transformation)
                .placeholder(placeholder)
                .error(placeholder);
        if (fit) {
            request.fit();
        }
        request.into(target);
    }

    /**
     * Fetches the image into the cache without showing it. Emits true when it is cached, false
     * when it could not be fetched (also for a null or empty uri), then completes.
     */
    public Observable<Boolean> preCacheImageObservable(final Context context, final String uri) {
        return Observable.create(emitter -> {
            if (TextUtils.isEmpty(uri)) {
                emitter.onNext(false);
                emitter.onComplete();
                return;
            }
            Picasso.with(context).load(uri).fetch(reportTo(emitter));
        });
    }

    /** Emits true on success, false on error, then completes. */
    private static Callback reportTo(final ObservableEmitter<Boolean> emitter) {
        return new Callback() {
            @Override
            public void onSuccess() {
                emitter.onNext(true);
                emitter.onComplete();
            }

            @Override
            public void onError() {
                emitter.onNext(false);
                emitter.onComplete();
            }
        };
    }

    private RequestCreator request(Context context, String uri, Transformation... transformations) {
        RequestCreator request = Picasso.with(context).load(uri);
        for (Transformation transformation : transformations) {
            if (transformation != null) {
                request.transform(transformation);
            }
        }
        return request;
    }
}
