package se.pridatro.market.v2.gui.modules;

import io.reactivex.Observable;

import se.pridatro.market.v2.gui.activitys.purchase.PurchaseActivity;
import se.pridatro.market.v2.util.rx.Combined;

/**
 * What the subscription screen reports, for those outside this package that started it: one
 * (club, Ok or NotOk) pair each time the screen's WemSubscribeManager publishes one. Nothing is
 * replayed, so subscribe before starting the screen.
 */
public final class WemSubscribeStatus {

    private WemSubscribeStatus() {
    }

    public static Observable<Combined.Pair<String, PurchaseActivity.PurchaseResult>> asObservable() {
        return WemSubscribeActivityModule.WemSubscribeManager.status;
    }
}
