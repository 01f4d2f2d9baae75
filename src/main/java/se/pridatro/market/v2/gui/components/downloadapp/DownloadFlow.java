package se.pridatro.market.v2.gui.components.downloadapp;

import io.reactivex.Observable;

import se.pridatro.market.v2.model.data.tiles.AppDetailTileData;

/**
 * What a download button does when pressed: a flow of progress events for the given app.
 */
public interface DownloadFlow {
    Observable<ProgressEvent> get(AppDetailTileData data);
}
