package se.pridatro.market.v2.services.odm;

import java.util.HashMap;

import javax.inject.Inject;

import se.pridatro.market.v2.services.odm.handlers.AppUsage;
import se.pridatro.market.v2.services.odm.handlers.DrmVerify;
import se.pridatro.market.v2.services.odm.handlers.Log;

/**
 * The ODM requests the service answers: request name (the JSON's wrapper name) to the handler
 * class that OdmService resolves from the graph.
 */
public class OdmServiceDispatchers extends HashMap<String, Class<? extends OnOdmMessage>> {

    @Inject
    public OdmServiceDispatchers() {
        put(DrmVerify.REQ, DrmVerify.class);
        put(AppUsage.REQ, AppUsage.class);
        put(Log.REQ, Log.class);
    }
}
