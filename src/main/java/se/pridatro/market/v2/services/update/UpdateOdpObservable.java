package se.pridatro.market.v2.services.update;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.gui.activitys.Lifecycle;
import se.pridatro.market.v2.gui.dialogs.DialogEvent;
import se.pridatro.market.v2.gui.dialogs.DialogObservable;
import se.pridatro.market.v2.gui.dialogs.update.ProgressDialogFragment;
import se.pridatro.market.v2.gui.dialogs.update.UpdateDialogFragment;
import se.pridatro.market.v2.gui.util.Notification;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;

/**
 * Asks the backend whether a newer version of this app (the ODP app) exists, and tells the user
 * about it: with UpdateDialogFragment on an activity, or with a notification from the background.
 */
public class UpdateOdpObservable {

    public static final String DIALOG_TAG = UpdateDialogFragment.class.getName();
    public static final String PROGRESS_DIALOG_TAG = ProgressDialogFragment.class.getName();
    public static final int NOTIFICATION_ID = 900;

    /**
     * Each call takes the context it works with.
     */
    public UpdateOdpObservable(Context context) {
    }

    /**
     * On subscription asks the backend for its newest version of this app; emits it once when
     * its versionCode is higher than the installed one, else completes empty.
     */
    public Observable<OdpVersionResource.OdpVersionResp> checkForUpdate(Context context) {
        return Observable.defer(() -> {
            PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            OdpVersionResource.OdpVersionReq req = new OdpVersionResource.OdpVersionReq();
            req.packageName = installed.packageName;
            req.versionCode = installed.versionCode;
            return new ServiceProvider().performRequest(OdpVersionResource.class, req, new EmptyHandler(), new SwebConfiguration(context))
                    .filter(resp -> resp.versionCode != null && resp.versionCode > installed.versionCode);
        });
    }

    /**
     * Shows UpdateDialogFragment on the activity (context) for a newer version. Update shows the
     * download's progress and starts it through UpdateInitiator; both buttons close the dialog.
     */
    public Observer<OdpVersionResource.OdpVersionResp> getDialogSubscriber(Context context) {
        return new UpdateObserver() {
            @Override
            public void onNext(OdpVersionResource.OdpVersionResp update) {
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                showDialog((Activity) context, update);
            }
        };
    }

    /**
     * Posts the update notification for a newer version; it opens the app, whose next activity
     * shows the dialog.
     */
    public Observer<OdpVersionResource.OdpVersionResp> getNotificationSubscriber(Context context) {
        return new UpdateObserver() {
            @Override
            public void onNext(OdpVersionResource.OdpVersionResp update) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                PendingIntent contentIntent = launchIntent != null
                        ? PendingIntent.getActivity(context, NOTIFICATION_ID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                        : null;
                new Notification(context).showGenericNotification(contentIntent,
                        context.getString(R.string.Update_available), getContentText(context, update),
                        null, NOTIFICATION_ID, null);
            }
        };
    }

    private void showDialog(Activity activity, OdpVersionResource.OdpVersionResp update) {
        UpdateDialogFragment.IntentWrapper wrapper = new UpdateDialogFragment.IntentWrapper();
        wrapper.contentText.set(getContentText(activity, update));
        wrapper.write(new UpdateDialogFragment()).showIfAbsent(activity, DIALOG_TAG);

        Lifecycle lifecycle = activity instanceof Lifecycle.HasLifecycle
                ? ((Lifecycle.HasLifecycle) activity).getPridatroLifecycle()
                : null;
        new DialogObservable(activity, lifecycle).asObservable(DIALOG_TAG)
                .filter(event -> event == DialogEvent.ON_POSITIVE || event == DialogEvent.ON_NEGATIVE)
                .take(1)
                .subscribe(event -> {
                    Fragment dialog = activity.getFragmentManager().findFragmentByTag(DIALOG_TAG);
                    if (dialog instanceof UpdateDialogFragment) {
                        ((UpdateDialogFragment) dialog).dismissAllowingStateLoss();
                    }
                    if (event == DialogEvent.ON_POSITIVE) {
                        ProgressDialogFragment.IntentWrapper progress = new ProgressDialogFragment.IntentWrapper();
                        // ProgressDialogFragment follows the download by package name.
                        progress.downloadId.set(activity.getPackageName());
                        progress.write(new ProgressDialogFragment()).showIfAbsent(activity, PROGRESS_DIALOG_TAG);
                        UpdateInitiator.start(activity);
                    }
                }, e -> Logger.remote().WARNING.log("Update dialog failed", e));
    }

    private static String getContentText(Context context, OdpVersionResource.OdpVersionResp update) {
        return context.getString(R.string.update_odp_content, update.versionName, context.getString(R.string.App_Name));
    }

    /**
     * An update check's errors are logged, never thrown.
     */
    private abstract static class UpdateObserver implements Observer<OdpVersionResource.OdpVersionResp> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onError(Throwable e) {
            Logger.remote().WARNING.log("Unable to check for an update", e);
        }

        @Override
        public void onComplete() {
        }
    }
}
