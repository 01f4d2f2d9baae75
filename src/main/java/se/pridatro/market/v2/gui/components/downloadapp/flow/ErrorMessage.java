/*
 * Builds download flows that show an error dialog instead of downloading, then emit one IDLE event
 * so the button returns to idle.
 */
package se.pridatro.market.v2.gui.components.downloadapp.flow;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

import se.pridatro.market.v2.gui.components.downloadapp.DownloadFlow;
import se.pridatro.market.v2.gui.components.downloadapp.DownloadStatus;
import se.pridatro.market.v2.gui.components.downloadapp.ProgressEvent;
import se.pridatro.market.v2.gui.util.ErrorDialog;

public class ErrorMessage {
    private final Context context;

    @Inject
    public ErrorMessage(Context context) {
        this.context = context;
    }

    /**
     * The returned flow ignores its tile data. On each subscription it shows the dialog with
     * messageRes on the main thread and emits IDLE once.
     */
    public DownloadFlow message(int messageRes) {
        return (data) -> Observable.<ProgressEvent>fromCallable(() -> {
                    new ErrorDialog(context).show(messageRes);
                    return new ProgressEvent(DownloadStatus.IDLE);
                }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
