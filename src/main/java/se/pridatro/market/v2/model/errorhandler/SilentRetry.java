package se.pridatro.market.v2.model.errorhandler;

import io.reactivex.Observable;
import se.pridatro.market.v2.model.ErrorHandler;

/**
 * Tries a failed request again, at once and without telling anyone, up to the given number of
 * times; the failure after that goes on to the caller.
 */
public class SilentRetry implements ErrorHandler {

    private final int retries;

    public SilentRetry(int retries) {
        this.retries = retries;
    }

    @Override
    public Observable<Boolean> onError(Throwable error, int attempt) {
        return Observable.just(attempt <= retries);
    }
}
