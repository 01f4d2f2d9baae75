/*
 * Declares the callbacks a tracking backend receives: application start, push token registration,
 * account lookups, named events, permission results and activity creation. The implementations
 * shown are a no-op version and a wrapper that forwards each callback to several integrations.
 */
package se.pridatro.market.v2.services.eventtracker;

import android.app.Application;

import java.util.List;

import se.pridatro.market.v2.com.sweb.requests.AccountInfoResource;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackingParameter;
import se.pridatro.market.v2.services.applandtracker.TrackingType;

public interface TrackerIntegration {
    public void onApplicationCreate(Application application, boolean isNewInstall);

    /**
     * The token and the senderId it was issued for arrive together. RegistrationIntentService
     * passes the same pair to PridatroTracker right after it stores the token.
     */
    public void onGcmTokenRegistered(String token, String senderId);

    public void onGotAccountInfos(List<String> pnumbers, List<AccountInfoResource.AccountInfoResp.AccountInfos> accounts);

    public void track(TrackingType trackingType, String name, List<PridatroTrackingParameter> params);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public void onActivityCreated(ActivityManager activityManager);
}
