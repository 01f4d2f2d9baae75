package se.pridatro.market.v2.services.password;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import se.pridatro.market.v2.model.sources.SettingSource;

/**
 * The PIN code that guards payments and the parental features, kept in the settings.
 */
public class PaymentPasswordManager {

    private final Context context;

    public PaymentPasswordManager(Context context) {
        this.context = context;
    }

    /**
     * Forgets the PIN code and whether the user chose to use one, so the user sets them anew.
     * Emits true once the settings are written, on the main thread.
     */
    public Observable<Boolean> clearCredentials() {
        return Observable.fromCallable(() -> {
                    SettingSource settings = new SettingSource(context);
                    settings.putBlockingValue(SettingSource.Setting.PARENTAL_PIN_CODE, null);
                    settings.putBlockingValue(SettingSource.Setting.USE_PARENTAL_PIN_CODE, null);
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
