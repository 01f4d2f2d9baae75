package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A stand-in for the Facebook SDK's sign-in screen: it asks nothing and at once answers RESULT_OK
 * with the fixed test profile's token, which LoginManager turns into a signed-in profile.
 */
public class FacebookActivity extends Activity {

    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.stand-in.access_token";
    /** The token of the fixed test profile. */
    public static final String TEST_ACCESS_TOKEN = "stand-in-facebook-token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, TEST_ACCESS_TOKEN));
        finish();
    }
}
