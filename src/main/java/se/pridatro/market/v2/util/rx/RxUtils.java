package se.pridatro.market.v2.util.rx;

import io.reactivex.functions.Consumer;
import se.pridatro.market.v2.Logger;

/**
 * Small helpers for Rx streams.
 */
public class RxUtils {

    /**
     * Error consumer for streams whose failure only needs to be recorded: logs it remotely.
     */
    public static Consumer<Throwable> getStandardErrorConsumer() {
        return error -> Logger.remote().ERROR.log(error);
    }
}
