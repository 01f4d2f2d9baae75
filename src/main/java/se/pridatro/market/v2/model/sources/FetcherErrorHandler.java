package se.pridatro.market.v2.model.sources;

import io.reactivex.Observable;
import io.reactivex.ObservableOperator;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.UnicastSubject;
import se.pridatro.market.v2.model.ErrorHandler;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * Base of fetchers that hand their Failure results to an ErrorHandler. A retry fetches again
 * through the source; the failure count is kept here, so it covers the nested fetches of one
 * request.
 */
public abstract class FetcherErrorHandler<T> {

    private int failures = 0;

    public FetcherErrorHandler() {
    }

    /**
     * For {@code lift}: successes pass through; for a Failure the handler decides between
     * emitting {@code source.asObservable()} in its place (a retry) and passing the Failure on.
     */
    protected ObservableOperator<Result<T>, Result<T>> liftError(ErrorHandler handler, Source<T> source) {
        return downstream -> {
            UnicastSubject<Result<T>> results = UnicastSubject.create();
            return new Observer<Result<T>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    results.concatMap(result -> handle(handler, source, result))
                            .doOnDispose(d::dispose)
                            .subscribe(downstream);
                }

                @Override
                public void onNext(Result<T> result) {
                    results.onNext(result);
                }

                @Override
                public void onError(Throwable e) {
                    results.onError(e);
                }

                @Override
                public void onComplete() {
                    results.onComplete();
                }
            };
        };
    }

    private Observable<Result<T>> handle(ErrorHandler handler, Source<T> source, Result<T> result) {
        if (result.isSuccess()) {
            resetFailures();
            return Observable.just(result);
        }
        return handler.onError(result.asFailure().exception(), nextFailure())
                .take(1)
                .defaultIfEmpty(false)
                .flatMap(retry -> {
                    if (retry) {
                        return source.asObservable();
                    }
                    resetFailures();
                    return Observable.just(result);
                });
    }

    private synchronized int nextFailure() {
        return ++failures;
    }

    private synchronized void resetFailures() {
        failures = 0;
    }
}
