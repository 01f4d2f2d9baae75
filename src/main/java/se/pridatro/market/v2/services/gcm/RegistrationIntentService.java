/*
 * Gets a push token for this device and registers it. onCreate injects the sources and the
 * tracker. onHandleIntent holds a partial wake lock, reads the sender id from the store config,
 * fetches a token for it, stores the token, reports it to the tracker, forces a re-login if a user
 * exists, and then broadcasts INTENT_ACTION locally. Both the success path and the error path of
 * that chain release the lock.
 */
package se.pridatro.market.v2.services.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;

import com.google.android.gms.iid.InstanceID;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.model.errorhandler.SilentRetry;
import se.pridatro.market.v2.model.sources.SessionSource;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.util.resultset.Result;

public class RegistrationIntentService extends IntentService {

    @Inject SettingSource settingSource;
    @Inject PridatroTracker pridatroTracker;
    @Inject SessionSource sessionSource;

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public static final String INTENT_ACTION = RegistrationIntentService.class.getCanonicalName();

    /**
     * Android creates services through a no-argument constructor. TAG is passed as the worker
     * thread name.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    public RegistrationIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The system creates services, not the injector, so fields are injected here. onCreate
        // runs before onHandleIntent, which needs them. The cast throws ClassCastException if the
        // Application is not an InjectionApplication.
        InjectionApplication application = (InjectionApplication) getApplication();
        application.inject(this, application.getModules(this, this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
            wakeLock.acquire();

            InstanceID instanceID = InstanceID.getInstance(this);

            // The lambdas below can only capture effectively final variables, and wakeLock is
            // reassigned above, so it is copied into this final local.
            final PowerManager.WakeLock heldLock = wakeLock;
            // subscribeOn(Schedulers.io()) runs the chain asynchronously, so onHandleIntent can
            // return before it finishes. That is why the lock is released in the subscriber
            // callbacks rather than at the end of this method.
            new StoreConfigSource(this).asSource(new EmptyHandler()).asObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(Result.asThrows())
                    .map(s -> s.gcmSenderId)
                    .flatMap(senderId -> {
                        try {
                            // getToken blocks on network I/O, which runs on the io scheduler. An
                            // IOException becomes a stream error that reaches the error callback.
                            // The Pair carries senderId along with the token for the next step.
                            return Observable.just(new Pair<>(instanceID.getToken(senderId, "GCM", null), senderId));
                        } catch (IOException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                    }).flatMap(tokenSenderId -> {
                // The token is stored before the tracker call and the re-login, so it stays saved
                // even if the re-login fails later.
                settingSource.putBlockingValue(SettingSource.Setting.GCM_TOKEN, tokenSenderId.first);
                pridatroTracker.onGcmTokenRegistered(tokenSenderId.first, tokenSenderId.second);
                // The session result is discarded and replaced by the token string, so the
                // subscriber receives the token rather than session data.
                return sessionSource.asSource(SessionSource.SessionMode.FORCE_RELOGIN_IF_HAS_USER, new SilentRetry(10))
                        .asObservable().flatMap(r -> Observable.just(tokenSenderId.first));
            }).subscribe(s -> {
                        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
                        broadcaster.sendBroadcast(new Intent(INTENT_ACTION));
                        heldLock.release();
                    }, throwable -> {
                        Logger.remote().ERROR.log(throwable);
                        heldLock.release();
                    });

        } catch (Exception e) {
            e.printStackTrace();
            if (wakeLock != null) wakeLock.release();
        }
    }
}
