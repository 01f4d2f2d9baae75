/*
 * Declares a Dagger module for the app's broadcast receivers and related services. It names
 * thirteen classes whose members may be injected. It supplies one binding, which maps
 * UnknownSourcesDialogManagerInterface to the concrete UnknownSourcesDialogManager. The module
 * needs a Context when it is constructed, so callers must pass in a module instance.
 */
package se.pridatro.market.v2.application;

import android.content.Context;

import dagger.Provides;

import se.pridatro.market.v2.compat.remotelog.packagelogging.CompatPackageIntentReceiver;
import se.pridatro.market.v2.gui.dialogs.UnknownSourcesDialogManager;
import se.pridatro.market.v2.gui.dialogs.UnknownSourcesDialogManagerInterface;
import se.pridatro.market.v2.services.deeplinking.UriParser;
import se.pridatro.market.v2.services.download.ApkInstallerBroadcastReceiver;
import se.pridatro.market.v2.services.gcm.GcmObservable;
import se.pridatro.market.v2.services.gcm.OnDeleteBroadcastReceiver;
import se.pridatro.market.v2.services.gcm.req.GcmDownloadApp;
import se.pridatro.market.v2.services.gcm.req.GcmMaintenance;
import se.pridatro.market.v2.services.gcm.req.GcmNotify;
import se.pridatro.market.v2.services.gcm.req.GcmPing;
import se.pridatro.market.v2.services.packagemanager.PackageService;
import se.pridatro.market.v2.services.parentalcontrol.ParentalControlAlarmBroadcastReceiver;
import se.pridatro.market.v2.services.update.UpdateInitiator;
import se.pridatro.market.v2.util.apk.SilentInstallResultReceiver;

/**
 * complete = false lets the listed classes depend on bindings this module does not provide; other
 * modules in the same graph must supply them.
 */
@dagger.Module(complete = false, library = true,
        injects = {
                ApkInstallerBroadcastReceiver.class,
                CompatPackageIntentReceiver.class,
                GcmObservable.class,
                GcmNotify.class,
                GcmDownloadApp.class,
                GcmMaintenance.class,
                GcmPing.class,
                OnDeleteBroadcastReceiver.class,
                PackageService.class,
                ParentalControlAlarmBroadcastReceiver.class,
                SilentInstallResultReceiver.class,
                UpdateInitiator.class,
                UriParser.class,
        })
public class DefaultBroadcastReceiverModule
{
    private final Context context;

    public DefaultBroadcastReceiverModule(Context context)
    {
        this.context = context;
    }

    @Provides
    UnknownSourcesDialogManagerInterface provideUnknownSourcesDialogManager(UnknownSourcesDialogManager impl)
    {
        return impl;
    }
}
