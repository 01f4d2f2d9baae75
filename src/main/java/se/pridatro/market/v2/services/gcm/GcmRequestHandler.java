package se.pridatro.market.v2.services.gcm;

import android.content.Context;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.gui.activitys.Lifecycle;
import se.pridatro.market.v2.services.gcm.req.GcmDownloadApp;
import se.pridatro.market.v2.services.gcm.req.GcmMaintenance;
import se.pridatro.market.v2.services.gcm.req.GcmNotify;
import se.pridatro.market.v2.services.gcm.req.GcmPing;
import se.pridatro.market.v2.services.gcm.req.GcmRequest;

/**
 * Acts on the push requests GcmObservable hands on: each one is member-injected with the
 * application's modules and performed. The application starts it once, for the life of the
 * process; payloads that are no known request are dropped by GcmObservable.
 */
public class GcmRequestHandler {

    private final Context context;
    private final GcmObservable gcmObservable;

    @Inject
    public GcmRequestHandler(Context context, GcmObservable gcmObservable) {
        this.context = context;
        this.gcmObservable = gcmObservable;
    }

    /**
     * Listens until the lifecycle is destroyed (never, for a lifecycle no host fires).
     */
    public void start(Lifecycle lifecycle) {
        listen(lifecycle, GcmNotify.class);
        listen(lifecycle, GcmDownloadApp.class);
        listen(lifecycle, GcmMaintenance.class);
        listen(lifecycle, GcmPing.class);
    }

    private void listen(Lifecycle lifecycle, Class<? extends GcmRequest> clazz) {
        gcmObservable.<GcmRequest>asObservable(lifecycle, clazz)
                .subscribe(this::perform, Logger.remote().ERROR::log);
    }

    private void perform(GcmRequest request) {
        // A failing request is logged; it must not end the stream for the ones after it.
        try {
            InjectionApplication application = InjectionApplication.getApplication(context);
            application.inject(request, application.getModules(context, request));
            request.perform(context);
        } catch (Exception e) {
            Logger.remote().ERROR.log("Push request " + request.getClass().getSimpleName() + " failed", e);
        }
    }
}
