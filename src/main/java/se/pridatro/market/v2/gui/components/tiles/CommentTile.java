/*
 * Shows one comment's writer name, star rating and text from a tile source. Results pass through
 * Result.asThrows, are cast to CommentTileData and are handled on the main thread. Both the data
 * path and the error path mark the tile ready, so a failing source never leaves it waiting.
 */
package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.CommentTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * A comment in a list: the writer's name, the stars and the text.
 */
public class CommentTile extends AbstractTile {

    public CommentTile(Context context) {
        super(context);
    }

    public CommentTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        setLayout(R.layout.component_commenttile);
    }

    @Override
    public void applyTileSource(Source<TileData> source) {
        source.asObservable()
                .compose(Result.asThrows())
                .cast(CommentTileData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    ((TextView) findViewById(R.id.name)).setText(data.nickName);
                    ((TextView) findViewById(R.id.comment)).setText(data.comment);
                    ((RatingBar) findViewById(R.id.rating)).setRating(data.rating != null ? data.rating / 10f : 0f);
                    setReady();
                }, error -> {
                    Logger.w.log(error);
                    setReady();
                });
    }
}
