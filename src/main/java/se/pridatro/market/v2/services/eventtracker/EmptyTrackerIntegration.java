/*
 * Provides a TrackerIntegration whose callbacks all do nothing. Code that holds a
 * TrackerIntegration can call it without checks when no tracking backend should receive anything.
 */
package se.pridatro.market.v2.services.eventtracker;

import android.app.Application;

import java.util.List;

import javax.inject.Inject;

import se.pridatro.market.v2.com.sweb.requests.AccountInfoResource;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackingParameter;
import se.pridatro.market.v2.services.applandtracker.TrackingType;

public class EmptyTrackerIntegration implements TrackerIntegration {

    @Inject
    public EmptyTrackerIntegration() {
    }

    @Override
    public void onApplicationCreate(Application application, boolean isNewInstall) {
    }

    @Override
    public void onGcmTokenRegistered(String token, String senderId) {
    }

    @Override
    public void onGotAccountInfos(List<String> pnumbers, List<AccountInfoResource.AccountInfoResp.AccountInfos> accounts) {
    }

    /**
     * Events are dropped here and nothing is stored, so any arguments, null included, have no
     * effect.
     */
    @Override
    public void track(TrackingType trackingType, String name, List<PridatroTrackingParameter> params) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityCreated(ActivityManager activityManager) {
    }
}
