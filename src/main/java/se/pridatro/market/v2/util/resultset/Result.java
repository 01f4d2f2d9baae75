package se.pridatro.market.v2.util.resultset;

import java.util.NoSuchElementException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.BiFunction;

/**
 * The outcome of a fetch: a {@link Success} holding a value or a {@link Failure} holding the
 * exception. Sources emit results instead of errors, so a failed fetch does not end the stream.
 */
public abstract class Result<T> {

    protected Result() {
    }

    public boolean isSuccess() {
        return this instanceof Success;
    }

    /**
     * The value of a success.
     *
     * @throws NoSuchElementException on a failure, with the failure's exception as cause
     */
    public T get() {
        if (this instanceof Success) {
            return ((Success<T>) this).value();
        }
        NoSuchElementException e = new NoSuchElementException("get() on " + this);
        e.initCause(asFailure().exception());
        throw e;
    }

    /**
     * The value of a success, else {@code other}.
     */
    public T getOrElse(T other) {
        return isSuccess() ? get() : other;
    }

    /**
     * @throws ClassCastException on a success
     */
    public Failure<T> asFailure() {
        return (Failure<T>) this;
    }

    /**
     * Successes pass their value on; a failure ends the stream with its exception.
     */
    public static <T> ObservableTransformer<Result<T>, T> asThrows() {
        return upstream -> upstream.flatMap(result -> result.isSuccess()
                ? Observable.just(result.get())
                : Observable.<T>error(failureException(result)));
    }

    /**
     * Successes pass their value on; failures are dropped.
     */
    public static <T> ObservableTransformer<Result<T>, T> asSuccess() {
        return upstream -> upstream.filter(Result::isSuccess).map(Result::get);
    }

    /**
     * Each item becomes a Success; an error becomes one Failure item, after which the stream
     * completes.
     */
    public static <T> ObservableTransformer<T, Result<T>> tryCatchResult() {
        return upstream -> upstream.<Result<T>>map(Success::new).onErrorReturn(Failure::new);
    }

    /**
     * A success of {@code combiner(a, b)} when both are successes, else the first failure.
     */
    public static <A, B, R> Result<R> combine(Result<A> a, Result<B> b, BiFunction<A, B, R> combiner) {
        if (!a.isSuccess()) {
            return new Failure<>(a.asFailure().exception());
        }
        if (!b.isSuccess()) {
            return new Failure<>(b.asFailure().exception());
        }
        try {
            return new Success<>(combiner.apply(a.get(), b.get()));
        } catch (Exception e) {
            return new Failure<>(e);
        }
    }

    private static Throwable failureException(Result<?> result) {
        Throwable exception = result.asFailure().exception();
        return exception != null ? exception : new Exception("Failure without exception");
    }
}
