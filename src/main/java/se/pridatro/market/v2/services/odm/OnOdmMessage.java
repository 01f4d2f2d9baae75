/*
 * Contract for request handlers: OdmService calls the PendingIntent overload, sends back each
 * object it emits, and turns errors into error responses.
 */
package se.pridatro.market.v2.services.odm;

import android.app.PendingIntent;

import io.reactivex.Observable;

public interface OnOdmMessage {
	Observable<Object> onMessage(OdmContext context, PendingIntent sendIntent,
        int pv, String action, String data, boolean isDeepLink);
    Observable<Object> onMessage(OdmContext context, String packageName,
        int pv, String action, String data, boolean isDeepLink);
}
