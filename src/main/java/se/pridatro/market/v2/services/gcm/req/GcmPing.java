/*
 * A push request whose perform posts one heartbeat, built by HeartBeatSwebJob's builder, through
 * the injected ServiceProvider on an io thread. A reply is logged locally and a failure as a
 * remote warning; nothing is retried.
 */
package se.pridatro.market.v2.services.gcm.req;

import android.content.Context;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.HeartbeatResource;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.services.housekeeping.backgroundjobs.HeartBeatSwebJob;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Push request that asks whether the app is reachable, {"GcmPing": {}}: the app answers the
 * backend at once with a heartbeat, as HeartBeatSwebJob sends it.
 */
@AdvancedTypeAdapterFactory.SerializedAsWrapped("GcmPing")
public class GcmPing implements GcmRequest {

    /**
     * Set by member injection before perform runs. Being transient, Gson neither reads it from the
     * payload nor writes it.
     */
    @Inject transient ServiceProvider serviceProvider;

    public GcmPing() {
    }

    @Override
    public void perform(Context context) {
        // perform returns before the post finishes, so a failed post reaches only the error lambda
        // and not GcmRequestHandler's catch.
        serviceProvider.performRequest(HeartbeatResource.class, HeartBeatSwebJob.Companion.buildHeartBeatRequest(context),
                        new EmptyHandler(), new SwebConfiguration(context))
                .subscribeOn(Schedulers.io())
                .subscribe(resp -> Logger.local().INFO.log("Push ping answered"),
                        error -> Logger.remote().WARNING.log("Unable to answer push ping", error));
    }
}
