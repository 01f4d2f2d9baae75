package se.pridatro.market.v2.services.gcm.req;

import android.content.Context;

/**
 * A push request: the payload of a push message's "req" extra, read by GcmObservable. Its
 * injected fields are filled in before perform runs (GcmRequestHandler).
 */
public interface GcmRequest {

    /**
     * Does what the request asks; called on the main thread.
     */
    void perform(Context context);
}
