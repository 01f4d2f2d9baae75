/*
 * Shows at most one error alert at a time: each show call queues its Action in a static list
 * shared by every instance. Only the call that flips isActive from false to true builds a dialog.
 * Messages sent while a dialog is open are not shown, but their actions still run when that dialog
 * closes.
 */
package se.pridatro.market.v2.gui.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import io.reactivex.functions.Action;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import se.pridatro.market.core.R;

public class ErrorDialog {

    private final Context context;
    private static LinkedList<Action> tasks = new LinkedList<>();
    public static AtomicBoolean isActive = new AtomicBoolean(false);

    @Inject
    public ErrorDialog(Context context) {
        this.context = context;
    }

    public boolean show(@StringRes int errorMessage) {
        return show(errorMessage, () -> {
        });
    }

    public boolean show(Throwable error, @StringRes int defaultErrorMessage){
        return show(new ErrorMessage().getErrorMessageByException(error, defaultErrorMessage));
    }

    public boolean show(Throwable error) {
        return show(new ErrorMessage().getErrorMessageByException(error));
    }

    /**
     * Returns true when a dialog was shown or one was already open. Returns false when building or
     * showing threw, and in that case the queued actions run at once.
     */
    public boolean show(@StringRes int errorMessage, Action action) {
        tasks.add(action);
        if (!isActive.getAndSet(true)) {
            try {
                new AlertDialog.Builder(context)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.OK, (dialog, which) -> {})
                        .setOnDismissListener(dialog -> invokeOnDismiss())
                        .show();
                return true;
            } catch (Exception e) {
                invokeOnDismiss();
                return false;
            }
        } else {
            return true;
        }
    }

    private void invokeOnDismiss() {
        // The list is swapped and the flag cleared before the actions run, so an action that calls
        // show again opens a fresh dialog with its own batch. A throwing action is printed and the
        // rest still run.
        LinkedList<Action> tmp_tasks = tasks;
        tasks = new LinkedList<>();
        isActive.set(false);
        for (Action task : tmp_tasks) {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
