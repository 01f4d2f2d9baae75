package se.pridatro.market.v2.services.gcm.req;

import android.content.Context;

import se.pridatro.core.housekeeping.ActiveJobCreator;
import se.pridatro.market.v2.services.housekeeping.BackgroundJobCreator;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Push request that runs the app's housekeeping now, {"GcmMaintenance": {}}: every background job
 * gets a one-off run and the active jobs run for the activity in front, if any.
 */
@AdvancedTypeAdapterFactory.SerializedAsWrapped("GcmMaintenance")
public class GcmMaintenance implements GcmRequest {

    public GcmMaintenance() {
    }

    @Override
    public void perform(Context context) {
        new BackgroundJobCreator().scheduleAllJobs(true);
        ActiveJobCreator.Companion.forcePerformJobs();
    }
}
