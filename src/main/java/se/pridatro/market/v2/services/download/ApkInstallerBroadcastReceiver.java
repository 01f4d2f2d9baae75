package se.pridatro.market.v2.services.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.dialogs.UnknownSourcesDialogManagerInterface;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.services.BaseBroadcastReceiver;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerNames;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerParameterName;
import se.pridatro.market.v2.services.applandtracker.TrackingType;
import se.pridatro.market.v2.util.apk.PackageAssistant;
import se.pridatro.market.v2.util.apk.SilentInstaller;
import se.pridatro.market.v2.util.apk.UnknownSources;

/**
 * This BroadCastReceiver handles the apk installation. If silent install is supported, the class will silently install
 * the apk. Otherwise, or if the silent install fails, it falls back on the noisy install, displaying a dialog guiding the
 * user to enable unknown sources when needed.
 */
public class ApkInstallerBroadcastReceiver extends BaseBroadcastReceiver {

    @Inject protected PackageAssistant packageAssistant;
    @Inject protected UnknownSources unknownSources;
    @Inject protected SettingSource settingSource;
    @Inject protected UnknownSourcesDialogManagerInterface unknownSourcesDialogManager;
    @Inject protected SilentInstaller silentInstaller;
    @Inject protected PridatroTracker pridatroTracker;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injected fields are null until this runs, so it must come before any of them is read.
        performInjection(context);

        Logger.local().VERBOSE.log(intent + "");

        String packageName = intent.getExtras().getString("p");
        Uri fileUri = intent.getExtras().getParcelable("uri_path");
        String entirePath = intent.getExtras().getString("f");
        // A missing "ssn" extra counts as a silent install.
        boolean silent = intent.getExtras().getBoolean("ssn",true);

        if(SilentInstaller.isSilentInstallSupported(context)) {
            // A false result from the installer becomes an error, so a thrown exception and a
            // plain failure both reach the fallback below.
            Observable.create((ObservableEmitter<Boolean> e) ->{
                boolean hasSucceeded = silentInstaller.install(entirePath,silent);
                if(hasSucceeded){
                    e.onNext(hasSucceeded);
                    e.onComplete();
                }else
                    e.onError(new RuntimeException());
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
               b -> Logger.local().VERBOSE.log("Silent install of app " + packageName + " was successful"),
               e -> {
                   Logger.local().VERBOSE.log("Did not manage to silent install app, falling back on noisy install");
                   // Runs on the main thread because of observeOn above, since the fallback may
                   // show a dialog.
                   noisyInstall(context, intent, fileUri, entirePath, packageName);
               }
            );

        }else { // Use old, noisy method of installing an apk on the phone.
            noisyInstall(context, intent, fileUri, entirePath, packageName);
        }
    }

    private void noisyInstall(Context context, Intent intent, final Uri fileUri, final String entirePath, String packageName) {

        // displays a dialog prompting the user to enable unknown sources
        if(!unknownSources.isUnknownSourcesEnabled()) {
            // Remembered so that the first noisy install after the user enables unknown sources is
            // tracked as "Allowed".
            settingSource.putBlockingValue(SettingSource.Setting.UNKNOWN_SOURCES_WAS_PREVIOUSLY_DISABLED, true + "");
            pridatroTracker.track(TrackingType.SCREENVIEW,PridatroTrackerNames.UNKNOWNSOURCES_PLEASEENABLE,PridatroTrackerParameterName.PACKAGE_NAME, packageName + "");
            // Giving the intent an action keeps its PendingIntent apart from the one made by
            // getPreparedIntent, which has none. FLAG_UPDATE_CURRENT gives an existing one this
            // intent's extras, so the dialog broadcasts this same install request again.
            intent.setAction(getClass().getSimpleName()); // TODO: Consider creating a dedicated Action
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            unknownSourcesDialogManager.show(pendingIntent);

            // Nothing is installed now; the install goes on only if the pending intent is sent
            // again.
            return; // abort
        }

        // The flag is reset right after tracking, so the event fires once per
        // disabled-then-enabled cycle.
        if(settingSource.getBlockingValue(SettingSource.Setting.UNKNOWN_SOURCES_WAS_PREVIOUSLY_DISABLED).equals(true+"")) {
            pridatroTracker.track(TrackingType.EVENT,PridatroTrackerNames.UNKNOWNSOURCES_ALLOWED,PridatroTrackerParameterName.PACKAGE_NAME, packageName + "");
            settingSource.putBlockingValue(SettingSource.Setting.UNKNOWN_SOURCES_WAS_PREVIOUSLY_DISABLED, false+"");
        }
        // Do not attempt to install the Package unless it is actually downloaded.
        if(fileUri != null || entirePath != null)
            packageAssistant.install(fileUri,entirePath);
    }

    /**
     * Carries no extras and uses request code 0, so every caller gets the same PendingIntent.
     */
    public static PendingIntent getPreparedIntent(Context context) {
        Intent intent = new Intent(context, ApkInstallerBroadcastReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
