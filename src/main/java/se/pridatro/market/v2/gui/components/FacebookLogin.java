/*
 * Component that signs the user in with Facebook and links the account to the backend. A click
 * loads the store configuration on a new thread to get the Facebook application id, then starts a
 * login that asks for the user_friends read permission and registers the result callback. Activity
 * results from the lifecycle go to the shared CallbackManager, which delivers them to that
 * callback. On success the token is sent through SocialConnectResource. After that the user name
 * setting is saved, stored account info is cleared and ACCOUNT_CHANGED_ACTION is broadcast.
 * showToolTip ends every finished flow: it removes the spinner, refreshes the button and shows a
 * dialog.
 */
package se.pridatro.market.v2.gui.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.logging.Severity;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.SocialConnectResource;
import se.pridatro.market.v2.gui.Component;
import se.pridatro.market.v2.gui.util.ErrorDialog;
import se.pridatro.market.v2.model.errorhandler.gui.BlockingActionErrorHandler;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.services.account.AccountService;
import se.pridatro.market.v2.services.account.PersistentAccountInfo;
import se.pridatro.market.v2.util.rx.RxUtils;

public class FacebookLogin extends Component {
    /**
     * One CallbackManager per component is shared by the activity-result forwarding in onCreate
     * and by registerCallback, which is how login results reach the callback.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();


    public FacebookLogin(Context context) {
        super(context);
    }

    public FacebookLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookLogin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        setLayout(R.layout.component_facebooklogin);

        // The button starts disabled when a Facebook profile already exists, and enabled
        // otherwise.
        updateButton();
        findViewById(R.id.facebook_button).setOnClickListener(v -> {
            // The spinner and the disabled button block repeated clicks during the flow.
            // showToolTip or onCancel later restores the button through updateButton.
            setOverlayLoadingSpinner();
            findViewById(R.id.facebook_button).setEnabled(false);

            new StoreConfigSource(getContext())
                    .asSource(new BlockingActionErrorHandler(getContext()))
                    .asObservable()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(storeConfigResult -> {
                        if (storeConfigResult.isSuccess()) {
                            // The application id from the store configuration is set on the SDK
                            // before login starts, so the login uses that id.
                            FacebookSdk.setApplicationId(storeConfigResult.get().facebookApplicationId);
                            // The context is cast to Activity, so this component must be created
                            // with an Activity context.
                            LoginManager.getInstance().logInWithReadPermissions(
                                    (Activity) getContext(),
                                    Collections.singletonList("user_friends"));
                            facebookRegisterCallback();
                        } else {
                            showToolTip(R.string.Unknown_error_Try_again_later);
                        }
                    });


        });

        // Every activity result is passed to the CallbackManager; without this the login callback
        // would never fire. Errors in the stream are logged as warnings.
        getLifecycle().onActivityResult().subscribe(activityResult ->
                callbackManager.onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.data),
                Logger.w::log);
    }


    /**
     * With a profile present, the button text shows the formatted first and last name and the
     * button stays disabled. Without one, the button is enabled and its text is left unchanged.
     */
    protected void updateButton() {
        Profile currentProfile = Profile.getCurrentProfile();
        if (currentProfile != null) {
            String myName = getContext().getString(R.string.FirstName_LastName, currentProfile.getFirstName(), currentProfile.getLastName());
            TextView view = (TextView) findViewById(R.id.facebook_button_text);
            view.setText(myName);

            findViewById(R.id.facebook_button).setEnabled(false);
        } else {
            findViewById(R.id.facebook_button).setEnabled(true);
        }
    }

    protected void facebookRegisterCallback() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Now we have a granted access from facebook to get user credentials.
                String token = loginResult.getAccessToken().getToken();
                Logger.i.log("Facebook Token.");

                // preformConnect subscribes on a new thread, so the result is moved to the main
                // thread before any views are touched.
                preformConnect(token)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(resp -> {
                            Logger.e.log("Got result:" + resp);
                            // Update the local user name
                            Profile myProfile = Profile.getCurrentProfile();
                            // The name is saved, account info cleared and the change broadcast
                            // only when a profile is available. The success dialog is shown either
                            // way.
                            if (myProfile != null) {
                                String name = getContext().getString(R.string.FirstName_LastName,
                                        myProfile.getFirstName(),
                                        myProfile.getLastName());

                                new SettingSource(getContext(), SettingSource.Setting.USER_NAME).setValue(SettingSource.Setting.USER_NAME, name)
                                        .subscribe(Functions.emptyConsumer(), RxUtils.getStandardErrorConsumer());

                                // Force a refresh of the account information.
                                new PersistentAccountInfo(getContext()).clear(getContext());
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(AccountService.ACCOUNT_CHANGED_ACTION));
                            }
                            showToolTip(R.string.Success_to_log_in);
                        }, e -> {
                            Logger.e.log("Error from backend when perform Connect with Facebook: " + e.getMessage());
                            showToolTip(R.string.Fail_to_log_in_Please_try_again_later);
                        });
            }

            @Override
            public void onCancel() {
                // A cancel shows no dialog; it only removes the spinner and restores the button
                // state.
                removeOverlay();
                updateButton();
                Logger.i.log("User cancel");
            }

            @Override
            public void onError(FacebookException e) {
                showToolTip(R.string.Fail_to_log_in_Please_try_again_later);
                // The error goes to the remote log with the exception attached, after the dialog
                // has been shown.
                Logger.remote().log("Facebook", Severity.ERROR, "Error on Connect To Facebook: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Used for both the success message and failure messages, so the success text also appears
     * through ErrorDialog.
     */
    protected void showToolTip(int stringResourceId) {
        removeOverlay();
        updateButton();
        new ErrorDialog(getContext()).show(stringResourceId);
    }

    /**
     * The request carries only the Facebook access token. It runs with a blocking error handler
     * and subscribes on a new thread, so callers must observe on the main thread themselves.
     */
    protected Observable<SocialConnectResource.SocialConnectResp> preformConnect(String fbAccessToken) {
        SocialConnectResource.SocialConnectReq socialConnectReq = new SocialConnectResource.SocialConnectReq();
        socialConnectReq.fbAccessToken = fbAccessToken;

        return new ServiceProvider().performRequest(SocialConnectResource.class,
                socialConnectReq,
                new BlockingActionErrorHandler(getContext()),
                new SwebConfiguration(getContext()))
                .subscribeOn(Schedulers.newThread());
    }
}
