package se.pridatro.market.v2.model.errorhandler;

import io.reactivex.Observable;
import se.pridatro.market.v2.model.ErrorHandler;

/**
 * Gives up at the first failure without telling anyone; the failure goes on to the caller.
 */
public class EmptyHandler implements ErrorHandler {

    public EmptyHandler() {
    }

    @Override
    public Observable<Boolean> onError(Throwable error, int attempt) {
        return Observable.just(false);
    }
}
