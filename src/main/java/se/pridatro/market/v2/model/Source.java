package se.pridatro.market.v2.model;

import io.reactivex.Observable;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * Something that delivers values of one kind, each wrapped in a Result so a failed fetch arrives
 * as a Failure item instead of ending the stream.
 */
public interface Source<T> {

    /**
     * Fetches on subscription and emits the Result(s).
     */
    Observable<Result<T>> asObservable();
}
