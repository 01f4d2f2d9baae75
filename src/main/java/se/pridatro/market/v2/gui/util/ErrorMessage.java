/*
 * Maps an exception to a string resource id. A NetworkTimeoutException, or a subclass, gives the
 * no-connectivity message; anything else, null included, gives the caller's default or the generic
 * try-later message.
 */
package se.pridatro.market.v2.gui.util;

import android.support.annotation.StringRes;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.com.sweb.exceptions.NetworkTimeoutException;

public class ErrorMessage {

    public int getErrorMessageByException(Throwable error){
        return getErrorMessageByException(error, R.string.Something_went_wrong_Try_again_later);
    }

    public int getErrorMessageByException(Throwable error, @StringRes int defaultErrorMessage){
        if(error instanceof NetworkTimeoutException) {
            return R.string.Sorry_no_Internet_connectivity_detected___;
        }

        return defaultErrorMessage;
    }
}
