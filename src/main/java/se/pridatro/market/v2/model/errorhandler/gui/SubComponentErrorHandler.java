package se.pridatro.market.v2.model.errorhandler.gui;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import se.pridatro.market.v2.gui.util.ErrorMessage;
import se.pridatro.market.v2.gui.util.SnackBarMaker;
import se.pridatro.market.v2.model.ErrorHandler;

/**
 * For a part of a screen: reports the failure in a snackbar over the screen (without an Activity,
 * in a toast) and gives up at once, so the rest of the screen goes on.
 */
public class SubComponentErrorHandler implements ErrorHandler {

    private final Context context;

    public SubComponentErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> onError(Throwable error, int attempt) {
        return Observable.fromCallable(() -> {
            int message = new ErrorMessage().getErrorMessageByException(error);
            Activity activity = ContextActivity.of(context);
            View content = activity != null ? activity.findViewById(android.R.id.content) : null;
            if (content != null) {
                SnackBarMaker.make(content, message, Snackbar.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            return false;
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io());
    }
}
