package se.pridatro.market.v2.model.sources;

import io.reactivex.Observable;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.TileListData;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * A paged list of tiles.
 */
public interface TileSource extends Source<TileListData> {

    /**
     * Fetches the page after the last one fetched; emits the whole list so far.
     */
    Observable<Result<TileListData>> nextPage();

    /**
     * Fetches the list again; emits true once done.
     */
    Observable<Boolean> invalidate();
}
