package se.pridatro.market.v2.model.sources;

import io.reactivex.Observable;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.util.resultset.Result;
import se.pridatro.market.v2.util.resultset.Success;

/**
 * A source of one value that is already at hand: emits it as a Success and completes.
 */
public class StaticSource<T> implements Source<T> {

    private final T value;

    public StaticSource(T value) {
        this.value = value;
    }

    @Override
    public Observable<Result<T>> asObservable() {
        return Observable.just(new Success<>(value));
    }
}
