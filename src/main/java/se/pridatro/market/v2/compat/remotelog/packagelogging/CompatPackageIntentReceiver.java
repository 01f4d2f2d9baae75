package se.pridatro.market.v2.compat.remotelog.packagelogging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.compat.MyAppsDbAccess;
import se.pridatro.market.v2.services.housekeeping.delayedjob.DelayedHeartBeatSwebJob;
import se.pridatro.market.v2.util.LightweightHelper;

/**
 * Package added, replaced or removed (data scheme "package"): when it is one of the store's apps,
 * a delayed heartbeat reports the new list of installed store apps. Changes that come close
 * together share one heartbeat.
 */
public class CompatPackageIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null || !LightweightHelper.includePackageLogging(context)
                || LightweightHelper.isLightweightVersion(context)) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        if (new MyAppsDbAccess(context).getAppIdNumeric(packageName) == -1) {
            return;
        }
        Logger.local().INFO.log(intent.getAction() + ": " + packageName);
        new DelayedHeartBeatSwebJob().scheduleJob(false);
    }
}
