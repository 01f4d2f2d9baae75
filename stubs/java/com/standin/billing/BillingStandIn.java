package com.standin.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.services.paymentprovider.IAPInterface;

/**
 * STAND-IN for the in-app billing provider, which cannot be had in this build. It charges nothing
 * and takes no payment: every payment is answered "unpaid", reported the way a provider reports
 * to the caller, by opening the caller's callback URI with the query parameters
 * itemId=ITEM and result=unpaid added.
 */
public final class BillingStandIn implements IAPInterface {

    public static final String RESULT = "result";
    public static final String UNPAID = "unpaid";
    public static final String ITEM_ID = "itemId";

    @Inject
    public BillingStandIn() {
    }

    @Override
    public void startIAPPayment(Context context, String itemId, Uri callback) {
        Uri answer = callback.buildUpon()
                .appendQueryParameter(ITEM_ID, itemId)
                .appendQueryParameter(RESULT, UNPAID)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, answer);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.remote().ERROR.log("Nothing receives the payment result " + answer, e);
        }
    }
}
