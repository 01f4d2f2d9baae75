/*
 * Handles login deep links by two separate routes. buildIntent writes the link's token and screen
 * name into a LaunchActivityModule intent wrapper and returns the Intent at once.
 * getLoginObservable carries out the login: after a session step, it sends a social connect
 * request built from a Base64 JSON payload. On success it announces the account change and reloads
 * the subscription club status.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Provider;

import org.json.JSONException;
import org.json.JSONObject;

import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.SocialConnectResource;
import se.pridatro.market.v2.com.sweb.requests.StoreConfigResource;
import se.pridatro.market.v2.gui.modules.LaunchActivityModule;
import se.pridatro.market.v2.model.data.SubscriptionClubListData;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.model.errorhandler.SilentRetry;
import se.pridatro.market.v2.model.sources.SessionSource;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;
import se.pridatro.market.v2.services.account.AccountService;
import se.pridatro.market.v2.services.deeplinking.IntentBuilder;
import se.pridatro.market.v2.util.IntentUtil;
import se.pridatro.market.v2.util.resultset.Result;

public class Login implements IntentBuilder {

    private final Provider<LaunchActivityModule.IntentWrapper> intentWrapperProvider;
    private final SubscriptionClubStatusSource subscriptionClubStatusSource;
    private final ServiceProvider serviceProvider;

    @Inject
    Login(Provider<LaunchActivityModule.IntentWrapper> intentWrapperProvider, SubscriptionClubStatusSource subscriptionClubStatusSource, ServiceProvider serviceProvider) {
        this.intentWrapperProvider = intentWrapperProvider;
        this.subscriptionClubStatusSource = subscriptionClubStatusSource;
        this.serviceProvider = serviceProvider;
    }

    public Observable<Result<SubscriptionClubListData.SubscriptionClubList>> getLoginObservable(final Context context, final String payload) {
        // The session result is discarded and serves only to run the connect request after the
        // session source emits. All of this work starts on the io scheduler.
        return new SessionSource(context).asSource(SessionSource.SessionMode.READ_OR_CREATE_USER, new EmptyHandler()).asObservable()
                .subscribeOn(Schedulers.io())
                .flatMap(result -> getSocialConnectObservable(context, payload))
                .flatMap(resp -> {
                    // Any result other than OK ends the stream with an IllegalStateException that
                    // carries no message.
                    if (resp.result == SocialConnectResource.SocialConnectResult.OK) {
                        // The broadcast is sent before the status reload, so listeners learn of
                        // the account change even if that reload later fails.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AccountService.ACCOUNT_CHANGED_ACTION));
                        // Requests the status with the NOT_CACHED policy and a SilentRetry of 3,
                        // and its results become the stream's output.
                        return subscriptionClubStatusSource.asObservable(SubscriptionClubStatusSource.CachePolicy.NOT_CACHED, new SilentRetry(3)).asObservable();
                    } else {
                        return Observable.error(new IllegalStateException());
                    }
                });
    }

    /**
     * Runs inside the flatMap above, so a JSONException or a Base64 decoding error becomes an
     * error on the login stream rather than a crash.
     */
    private Observable<SocialConnectResource.SocialConnectResp> getSocialConnectObservable(Context context, String payload) throws JSONException {
        SocialConnectResource.SocialConnectReq socialConnectReq = new SocialConnectResource.SocialConnectReq();
        // Decodes with the URL-safe alphabet, where '-' and '_' replace '+' and '/', then turns
        // the bytes into text with the default charset.
        String decodedPayload = new String(Base64.decode(payload, Base64.URL_SAFE));
        JSONObject payloadObj = new JSONObject(decodedPayload);
        // optString gives "" and optLong gives 0 for missing keys, so absent fields fail the
        // checks below and stay unset on the request.
        String user = payloadObj.optString("user");
        long timestamp = payloadObj.optLong("timestamp", 0);
        String key = payloadObj.optString("key");
        String signature = payloadObj.optString("signature");

        if (!TextUtils.isEmpty(user)) {
            socialConnectReq.user = user;
        }

        if (timestamp > 0) {
            // Only a positive timestamp is sent, as decimal text: 1500 becomes "1500".
            socialConnectReq.timestamp = timestamp + "";
        }

        if (!TextUtils.isEmpty(key)) {
            socialConnectReq.key = key;
        }

        if (!TextUtils.isEmpty(signature)) {
            socialConnectReq.signature = signature;
        }

        // The account type is fixed for this request, whatever the payload contains.
        socialConnectReq.accountType = StoreConfigResource.AccountType.SIGNED_USER_ID;
        return serviceProvider.performRequest(SocialConnectResource.class, socialConnectReq, new SilentRetry(1), new SwebConfiguration(context)).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Intent> buildIntent(Context context, android.net.Uri uri, String name, String screenName) {
        LaunchActivityModule.IntentWrapper iw = new LaunchActivityModule.IntentWrapper();
        iw.screenName.set(screenName);
        // The token query parameter becomes loginWith, which is null when the link has no token.
        iw.loginWith.set(uri.getQueryParameter("token"));
        Intent intent = iw.write(context);
        intent = new IntentUtil().applyExtraDeepLinkingRules(context, uri, intent);
        return Observable.just(intent);
    }
}
