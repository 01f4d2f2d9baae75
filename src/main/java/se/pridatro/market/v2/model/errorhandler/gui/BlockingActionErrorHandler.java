package se.pridatro.market.v2.model.errorhandler.gui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import se.pridatro.market.v2.gui.util.ErrorDialog;
import se.pridatro.market.v2.gui.util.ErrorMessage;
import se.pridatro.market.v2.model.ErrorHandler;

/**
 * For an action the user waits on: reports the failure in an error dialog and gives up once the
 * dialog is dismissed (without an Activity, in a toast, giving up at once).
 */
public class BlockingActionErrorHandler implements ErrorHandler {

    private final Context context;

    public BlockingActionErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> onError(Throwable error, int attempt) {
        return Observable.<Boolean>create(emitter -> {
            int message = new ErrorMessage().getErrorMessageByException(error);
            Activity activity = ContextActivity.of(context);
            if (activity == null) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                emitter.onNext(false);
                emitter.onComplete();
                return;
            }
            new ErrorDialog(activity).show(message, () -> {
                emitter.onNext(false);
                emitter.onComplete();
            });
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io());
    }
}
