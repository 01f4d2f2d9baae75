package se.pridatro.market.v2.services.gcm.req;

import android.content.Context;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.services.download.DownloadObservable;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;
import se.pridatro.market.v2.util.gson.Required;

/**
 * Push request that starts the download of an app, e.g. {"GcmDownloadApp": {"appId": "12"}}.
 */
@AdvancedTypeAdapterFactory.SerializedAsWrapped("GcmDownloadApp")
public class GcmDownloadApp implements GcmRequest {

    @Required
    public String appId;

    @Inject transient DownloadObservable downloadObservable;

    public GcmDownloadApp() {
    }

    @Override
    public void perform(Context context) {
        // The app's tile is fetched from the backend first, so this runs on an io thread.
        downloadObservable.beginDownload(appId)
                .subscribeOn(Schedulers.io())
                .subscribe(started -> Logger.local().INFO.log("Push download of app " + appId + " started"),
                        Logger.remote().ERROR::log);
    }
}
