/*
 * Shows a user's avatar as the tile image, with the display name as title, using the
 * image-with-title layout. One unwrapped and cast stream of UserTileData feeds both the name,
 * which is set on the main thread, and the avatar URI handed to applyImageUri.
 */
package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.data.tiles.UserTileData;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * A user (a friend): the avatar with the display name under it.
 */
public class UserTile extends ImageTile {

    public UserTile(Context context) {
        super(context);
    }

    public UserTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        setLayout(R.layout.component_imagewithtitletile);
    }

    @Override
    public void applyTileSource(Source<TileData> source) {
        // Failed results or values that are not UserTileData end the stream with an error, which
        // the name subscriber only logs.
        Observable<UserTileData> user = source.asObservable().compose(Result.asThrows()).cast(UserTileData.class);
        user.observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    ((TextView) findViewById(R.id.title)).setText(data.displayName);
                    setContentDescription(data.displayName);
                }, Logger.w::log);
        // applyImageUri gets a mapped stream built on the same chain, and its subscription is
        // separate from the name subscription above.
        applyImageUri(user.map(data -> data.avatarUri));
    }
}
