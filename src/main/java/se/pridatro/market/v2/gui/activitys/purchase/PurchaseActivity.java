package se.pridatro.market.v2.gui.activitys.purchase;

import se.pridatro.market.v2.gui.activitys.BaseActivity;

/**
 * Base of the screens where the user pays, such as WemSubscribeActivity; PurchaseResult is what
 * such a screen reports when the user is done.
 */
public abstract class PurchaseActivity extends BaseActivity {

    public enum PurchaseResult {
        Ok, NotOk
    }
}
