package se.pridatro.market.v2.util.rx;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For {@code retryWhen}: tries again after a fixed delay, up to maxRetries times per
 * subscription, then passes the error on.
 */
public class RetryWithDelay implements Function<Observable<? extends Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final long delayMillis;

    public RetryWithDelay(int maxRetries, long delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> errors) {
        AtomicInteger retries = new AtomicInteger();
        return errors.flatMap(error -> retries.incrementAndGet() <= maxRetries
                ? Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                : Observable.<Long>error(error));
    }
}
