package se.pridatro.market.v2.model.errorhandler.background;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.model.ErrorHandler;

/**
 * For requests made in the background, where nobody can be asked: tries again after a growing
 * delay (2 s, 4 s, 6 s), then gives up and the failure goes on to the caller.
 */
public class BackgroundCommunicationErrorHandler implements ErrorHandler {

    private static final int RETRIES = 3;
    private static final long DELAY_MILLIS = 2000;

    private final Context context;

    public BackgroundCommunicationErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> onError(Throwable error, int attempt) {
        if (attempt > RETRIES) {
            Logger.local().WARNING.log("Background request failed " + attempt + " times, giving up", error);
            return Observable.just(false);
        }
        return Observable.timer(DELAY_MILLIS * attempt, TimeUnit.MILLISECONDS).map(tick -> true);
    }
}
