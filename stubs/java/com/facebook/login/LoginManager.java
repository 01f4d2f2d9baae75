package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A stand-in for the Facebook SDK's LoginManager (Facebook sign-in is not rebuilt here). As in the
 * SDK, a sign-in starts the sign-in screen for a result and the host forwards that result to the
 * CallbackManager; the stand-in screen (FacebookActivity) signs in a fixed test profile.
 */
public class LoginManager {

    /** The request code of the sign-in screen, as in the SDK. */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String TEST_PROFILE_ID = "1000000000001";
    public static final String TEST_PROFILE_FIRST_NAME = "Test";
    public static final String TEST_PROFILE_LAST_NAME = "User";

    private static final LoginManager instance = new LoginManager();

    private Set<String> requestedPermissions = Collections.emptySet();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = permissions != null ? new LinkedHashSet<>(permissions) : Collections.<String>emptySet();
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    /**
     * RESULT_OK with a token signs in the test profile; RESULT_CANCELED is a cancel; anything else
     * is an error.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String token = data != null ? data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN) : null;
            if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
                AccessToken accessToken = new AccessToken(token, TEST_PROFILE_ID);
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(TEST_PROFILE_ID, TEST_PROFILE_FIRST_NAME, TEST_PROFILE_LAST_NAME));
                callback.onSuccess(new LoginResult(accessToken, requestedPermissions));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Sign-in failed with result " + resultCode));
            }
            return true;
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
