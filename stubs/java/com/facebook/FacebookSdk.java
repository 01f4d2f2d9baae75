package com.facebook;

/**
 * A stand-in for the Facebook SDK's FacebookSdk (Facebook sign-in is not rebuilt here): it only
 * keeps the application id the app sets.
 */
public final class FacebookSdk {

    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
