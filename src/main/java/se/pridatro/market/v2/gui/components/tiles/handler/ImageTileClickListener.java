/*
 * Turns a click on a tile whose data is ImageTileData into an activity launch: the action URI and
 * title go to a UriParser on the io scheduler, and the intent it yields is started on the main
 * thread. A static timestamp shared by every instance drops further clicks for one second after
 * each accepted click.
 */
package se.pridatro.market.v2.gui.components.tiles.handler;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.model.data.tiles.ImageTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.services.deeplinking.UriParser;

/**
 * Handles clicks on image tiles by opening their action URI. Data of any other type is
 * ignored.
 */
public class ImageTileClickListener implements TileClickListener {
    private static final long PAUSE_TIME = 1000;
    /**
     * Static, so one accepted click on any image tile blocks clicks on all of them; the initial
     * zero lets the first click through.
     */
    private static long pauseListenUntil = 0;

    @Inject
    public ImageTileClickListener(){}

    @Override public void onTileClick(Tile tile, TileData data) {
        Logger.local().VERBOSE.log("User click on: "+data);
        Context context = tile.getComponent().getContext();
        if (data instanceof ImageTileData){
            // Example: a click at time 5000 sets the limit to 6000; a click at 5800 is ignored and
            // one at 6001 passes.
            if (pauseListenUntil < System.currentTimeMillis()) {
                Logger.local().VERBOSE.log("Action uri: " + ((ImageTileData) data).actionUri);
                new UriParser().parseUri(context, ((ImageTileData) data).actionUri, ((ImageTileData) data).title)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(context::startActivity, Logger.w::log);
                // Runs right after subscribing, so the pause starts even if parsing later fails.
                pauseListenUntil = System.currentTimeMillis() + PAUSE_TIME;
            }
        }
    }

    @Override public boolean onTileLongClick(Tile tile, TileData data) {
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
