/*
 * Asks the user for a four-digit PIN in a dialog and returns it as an Observable<String>.
 * showDialog stores the title's string resource id in the fragment arguments through
 * IntentWrapper, then shows the fragment. The fragment's subject emits the PIN when OK is pressed
 * with valid input. It errors with CancelPinCodeException on cancel or back press, and with
 * ResetPinCodeException after the payment credentials are cleared. The negative button's label and
 * action depend on an asynchronous store config lookup.
 */
package se.pridatro.market.v2.gui.dialogs;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.util.ErrorDialog;
import se.pridatro.market.v2.model.errorhandler.gui.BlockingActionErrorHandler;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.services.password.PaymentPasswordManager;

public class PinCodeDialogManager {

    /**
     * Checked in isValid as an exact length.
     */
    public static final int PIN_LENGTH = 4;
    private final Activity activity;

    @Inject
    public PinCodeDialogManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * description is a string resource id used as the dialog title. Every dialog shown here uses
     * the class's simple name as its tag.
     */
    public Observable<String> showDialog(int description) {
        final PinCodeDialogFragment pinCodeDialogFragment = new PinCodeDialogFragment();
        final IntentWrapper wrapper = new IntentWrapper();
        wrapper.description.set(description);
        wrapper.write(pinCodeDialogFragment);
        pinCodeDialogFragment.show(activity.getFragmentManager(), getClass().getSimpleName());
        return pinCodeDialogFragment.getResult();
    }

    public static class CancelPinCodeException extends Exception {}
    public static class ResetPinCodeException extends Exception {}

    /**
     * Overrides read so that it returns this subtype, which allows chained calls such as new
     * IntentWrapper().read(this).
     */
    public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {

        @Override
        public IntentWrapper read(Fragment fragment){
            super.read(fragment);
            return this;
        }

        /**
         * Stored in the fragment arguments under the key "descriptionRid".
         */
        public Slot<Integer> description = new Slot<>(this, Integer.class, "descriptionRid", null);
    }


    public static class PinCodeDialogFragment extends AbstractDialogFragment {
        private final BehaviorSubject<String> result = BehaviorSubject.create();
        private Disposable storeConfigDisposable;

        public Observable<String> getResult() {
            // firstOrError yields only the first PIN. If the subject completes without a value, it
            // errors with NoSuchElementException.
            return result.firstOrError().toObservable();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            result.onError(new CancelPinCodeException());
            super.onCancel(dialog);
        }

        @Override
        public int getLayoutId() {
            return R.layout.dialog_pincode;
        }

        @Override
        protected void onCreate(View view) {
            // The positive button is always OK, and pressing it runs validate.
            this.<Button>setupButton((Button) getView().findViewById(R.id.positiveButton), R.string.OK, (clickedView) -> {
                validate();
            });
            // The negative button is set up only after the store config answers. Reset is offered
            // only on success with paymentPasswordResetEnabled set. A failed lookup or an error
            // gives Cancel. The lookup is disposed with the view and made again for a new one.
            storeConfigDisposable = new StoreConfigSource(getContext())
                    .asSource(new BlockingActionErrorHandler(getContext())).asObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultSet -> {
                        if(resultSet.isSuccess() && resultSet.get().paymentPasswordResetEnabled) {
                            this.<Button>setupButton((Button) getView().findViewById(R.id.negativeButton), R.string.Reset_PIN_Code, (clickedView) -> {
                                resetAndExit();
                            });
                        } else {
                            this.<Button>setupButton((Button) getView().findViewById(R.id.negativeButton), R.string.Cancel, (clickedView) -> {
                                cancelAndExit();
                            });
                        }
                    }, error -> {
                        this.<Button>setupButton((Button) getView().findViewById(R.id.negativeButton), R.string.Cancel, (clickedView) -> {
                            cancelAndExit();
                        });
                    });
            ((TextView) findViewById(R.id.title)).setText(getDescription());
        }

        @Override
        public void onDestroyView() {
            if (storeConfigDisposable != null) {
                // Stops a pending store config answer from touching the destroyed view.
                storeConfigDisposable.dispose();
            }
            super.onDestroyView();
        }

        private int getDescription() {
            IntentWrapper wrapper = new IntentWrapper().read(this);
            return wrapper.description.get();
        }

        private<T extends Button> void setupButton(final T button, final int textId, final View.OnClickListener onClickListener) {
            button.setText(textId);
            button.setOnClickListener(onClickListener);
            // Each button becomes visible only here, so the negative button stays at its layout
            // default until the lookup answers.
            button.setVisibility(View.VISIBLE);
        }

        private void showError(int id, int error) {
            EditText view = (EditText) getView().findViewById(id);
            // Puts the error message on the field and moves focus to it so the user can retype.
            view.setError(getString(error));
            view.requestFocus();
        }

        private boolean isValid(String pin) {
            // isNumeric returns false for an empty string. For example, "12a4" fails the digit
            // check, "12345" fails the length check and "0042" passes.
            boolean isNumeric = StringUtils.isNumeric(pin);
            boolean hasCorrectLength = pin.length() == PIN_LENGTH;
            return isNumeric && hasCorrectLength;
        }

        protected void validate() {
            final TextView pinEditText = (TextView) getView().findViewById(R.id.pin_code);
            String pin = pinEditText.getText().toString();
            if(!isValid(pin)) {
                showError(R.id.pin_code, R.string.PIN_Code_must_have_four_digits);
                return;
            }
            // The PIN is emitted before dismissing. Because getResult uses firstOrError, the
            // stream ends with this value.
            result.onNext(pin);
            dismiss();
        }


        private void cancelAndExit() {
            exit(new CancelPinCodeException());
        }

        protected void exit(final Exception e) {
            result.onError(e);
            dismiss();
        }

        protected void resetAndExit() {
            // On success, an info dialog is shown, and once the user acknowledges it the caller
            // receives ResetPinCodeException. On failure, the error is logged, a failure dialog is
            // shown, and the dialog ends as a cancel.
            new PaymentPasswordManager(getContext()).clearCredentials().subscribe(resp -> {
                new ErrorDialog(getContext()).show(R.string.Pin_code_and_payment_credentials_cleared, () -> {
                    exit(new ResetPinCodeException());
                });
            }, err -> {
                Logger.local().ERROR.log("Got Error: " + err);
                new ErrorDialog(getContext()).show(R.string.Failed_to_clear_Pin_code_and_payment_credentials, () -> {
                    cancelAndExit();
                });
            });
        }

    }
}
