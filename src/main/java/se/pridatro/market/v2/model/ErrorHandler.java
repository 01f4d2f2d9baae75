package se.pridatro.market.v2.model;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import se.pridatro.market.v2.util.resultset.Failure;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * Decides what happens when a request fails: try it again or give up, maybe telling the user.
 * <p>
 * A plain stream takes it with {@code .compose(handler.handleErrors())}, a stream of Results with
 * {@code .compose(handler.handleFailures())}.
 */
public interface ErrorHandler {

    /**
     * Called after the {@code attempt}-th failure (counted from 1) of one request. The first item
     * of the returned Observable decides: true tries the request again, false (or no item) gives
     * up. It may wait before emitting, e.g. for a delay or for the user's answer.
     */
    Observable<Boolean> onError(Throwable error, int attempt);

    /**
     * On each error asks {@link #onError}: a retry subscribes to the upstream again, giving up
     * passes the error on.
     */
    default <T> ObservableTransformer<T, T> handleErrors() {
        return upstream -> upstream.retryWhen(errors -> {
            AtomicInteger attempts = new AtomicInteger();
            return errors.concatMap(error -> onError(error, attempts.incrementAndGet())
                    .take(1)
                    .defaultIfEmpty(false)
                    .flatMap(retry -> retry ? Observable.just(true) : Observable.<Boolean>error(error)));
        });
    }

    /**
     * As {@link #handleErrors()} for a stream of Results: a Failure item or an error is handed to
     * {@link #onError}; when it gives up, the stream ends with one Failure item.
     */
    default <T> ObservableTransformer<Result<T>, Result<T>> handleFailures() {
        return upstream -> upstream
                .flatMap(result -> result.isSuccess() || result.asFailure().exception() == null
                        ? Observable.just(result)
                        : Observable.<Result<T>>error(result.asFailure().exception()))
                .compose(this.<Result<T>>handleErrors())
                .onErrorReturn(Failure::new);
    }
}
