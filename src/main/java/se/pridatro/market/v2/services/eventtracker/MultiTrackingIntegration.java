/*
 * Sends each TrackerIntegration callback on to a fixed array of integrations given at
 * construction, so callers can treat several tracking backends as one. Every method loops over the
 * array in order and passes its arguments unchanged to each element. No state is kept apart from
 * the array.
 */
package se.pridatro.market.v2.services.eventtracker;

import android.app.Application;

import java.util.List;

import se.pridatro.market.v2.com.sweb.requests.AccountInfoResource;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackingParameter;
import se.pridatro.market.v2.services.applandtracker.TrackingType;

public class MultiTrackingIntegration implements TrackerIntegration {
    /**
     * The array order is the dispatch order. An empty array makes every callback a no-op. A null
     * element throws NullPointerException when the loop reaches it, and the elements after it are
     * skipped.
     */
    protected TrackerIntegration[] trackerIntegrations;

    public MultiTrackingIntegration(TrackerIntegration... trackerIntegrations) {
        this.trackerIntegrations = trackerIntegrations;
    }

    @Override
    public void onApplicationCreate(Application application, boolean isNewInstall) {
        // If one integration throws, the loop stops, and the integrations after it in the array
        // never get this callback.
        for (TrackerIntegration trackerIntegration : trackerIntegrations) {
            trackerIntegration.onApplicationCreate(application, isNewInstall);
        }
    }

    @Override
    public void onGcmTokenRegistered(String token, String senderId) {
        for (TrackerIntegration trackerIntegration : trackerIntegrations) {
            trackerIntegration.onGcmTokenRegistered(token, senderId);
        }
    }

    @Override
    public void onGotAccountInfos(List<String> pnumbers, List<AccountInfoResource.AccountInfoResp.AccountInfos> accounts) {
        for (TrackerIntegration trackerIntegration : trackerIntegrations) {
            trackerIntegration.onGotAccountInfos(pnumbers, accounts);
        }
    }

    @Override
    public void track(TrackingType trackingType, String name, List<PridatroTrackingParameter> params) {
        // Every integration gets the same params list instance, so a change one of them makes to
        // the list is seen by the ones that run after it.
        for (TrackerIntegration trackerIntegration : trackerIntegrations) {
            trackerIntegration.track(trackingType, name, params);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (TrackerIntegration trackerIntegration : trackerIntegrations) {
            trackerIntegration.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityCreated(ActivityManager activityManager) {
        for (TrackerIntegration trackerIntegration : trackerIntegrations) {
            trackerIntegration.onActivityCreated(activityManager);
        }
    }
}
