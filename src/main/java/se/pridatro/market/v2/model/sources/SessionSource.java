package se.pridatro.market.v2.model.sources;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.SessionResource;
import se.pridatro.market.v2.model.ErrorHandler;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.services.account.PersistentAccountInfo;
import se.pridatro.market.v2.util.resultset.Result;
import se.pridatro.market.v2.util.resultset.Success;

/**
 * The backend session of this device. It is created once (the backend makes a user for it) and
 * reused: the session id is kept by SwebConfiguration, the user id by PersistentAccountInfo.
 */
public class SessionSource {

    public enum SessionMode {
        /** Reuses the stored session; asks the backend for one when there is none. */
        READ_OR_CREATE_USER,
        /** When there is a user, asks the backend for a new session of that user. */
        FORCE_RELOGIN_IF_HAS_USER
    }

    /**
     * Thrown when a session is needed and none has been created yet.
     */
    public static class NoSessionSetException extends Exception {
        public NoSessionSetException() {
            super("No session set");
        }
    }

    private final SwebConfiguration configuration;
    private final PersistentAccountInfo accountInfo;
    private final ServiceProvider serviceProvider = new ServiceProvider();
    private final SettingSource settingSource;

    @Inject
    public SessionSource(Context context) {
        this.configuration = new SwebConfiguration(context);
        this.accountInfo = new PersistentAccountInfo(context);
        this.settingSource = new SettingSource(context);
    }

    /**
     * Emits the session id once. With FORCE_RELOGIN_IF_HAS_USER and no user yet nothing is asked
     * and the result holds null.
     */
    public Source<String> asSource(final SessionMode mode, final ErrorHandler handler) {
        return () -> Observable.defer(() -> {
            boolean hasSession = !TextUtils.isEmpty(configuration.getSessionId());
            boolean hasUser = !TextUtils.isEmpty(accountInfo.getUserId());
            switch (mode) {
                case FORCE_RELOGIN_IF_HAS_USER:
                    if (!hasUser) {
                        return Observable.<Result<String>>just(new Success<String>(null));
                    }
                    return requestSession(true, handler);
                case READ_OR_CREATE_USER:
                default:
                    if (hasSession && hasUser) {
                        return Observable.<Result<String>>just(new Success<>(configuration.getSessionId()));
                    }
                    return requestSession(false, handler);
            }
        });
    }

    /**
     * Emits whether a session id is stored.
     */
    public Observable<Boolean> hasSessionId() {
        return Observable.fromCallable(() -> !TextUtils.isEmpty(configuration.getSessionId()));
    }

    private Observable<Result<String>> requestSession(boolean createNew, ErrorHandler handler) {
        SessionResource.SessionReq request = new SessionResource.SessionReq();
        request.createNew = createNew;
        request.gcmToken = settingSource.getBlockingValue(SettingSource.Setting.GCM_TOKEN);
        return serviceProvider.performRequest(SessionResource.class, request, handler, configuration)
                .map(response -> {
                    if (!TextUtils.isEmpty(response.sessionId)) {
                        configuration.setSessionId(response.sessionId);
                    }
                    accountInfo.setUserId(response.userId);
                    return configuration.getSessionId();
                })
                .compose(Result.<String>tryCatchResult());
    }
}
