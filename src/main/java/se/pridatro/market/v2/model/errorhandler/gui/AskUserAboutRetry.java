package se.pridatro.market.v2.model.errorhandler.gui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.model.ErrorHandler;

/**
 * Asks the user in a dialog whether to try a failed request again; each failure asks anew.
 * Without an Activity to show the dialog in, it gives up.
 */
public class AskUserAboutRetry implements ErrorHandler {

    private final Context context;

    public AskUserAboutRetry(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> onError(Throwable error, int attempt) {
        return Observable.<Boolean>create(emitter -> {
            Activity activity = ContextActivity.of(context);
            if (activity == null) {
                emitter.onNext(false);
                emitter.onComplete();
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.Something_went_wrong_Do_you_want_to_try_again)
                    .setPositiveButton(R.string.Try_again, (d, which) -> emitter.onNext(true))
                    .setNegativeButton(android.R.string.cancel, (d, which) -> emitter.onNext(false))
                    // Back or a touch outside counts as giving up; after a button it changes nothing.
                    .setOnDismissListener(d -> {
                        emitter.onNext(false);
                        emitter.onComplete();
                    })
                    .create();
            emitter.setCancellable(() -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        })
                .take(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io());
    }
}
