package se.pridatro.market.v2.com.sweb;

import android.content.Context;
import android.net.Uri;

import io.reactivex.Observable;

import javax.inject.Inject;

/**
 * Builds the URL an APK is downloaded from: {base}/api/download/{appId} for an app of the store,
 * {base}/api/download/odpa for the store client itself; then ?sessionId=..&uid=.. as added.
 */
public class DownloadRequest {
    private final SwebConfiguration configuration;

    @Inject
    public DownloadRequest(Context context) {
        this.configuration = new SwebConfiguration(context);
    }

    public Builder builder() {
        return new Builder();
    }

    /**
     * Collects the URL's parts; asObservable reads the settings when subscribed to.
     */
    public class Builder {
        private Integer appId;
        private boolean includeSessionId;
        private String trackingUid;
        private boolean downloadOdpa;

        public Builder addAppId(int appId) {
            this.appId = appId;
            return this;
        }

        /** Adds the current session id, if there is one. */
        public Builder addSessionId() {
            this.includeSessionId = true;
            return this;
        }

        public Builder addTrackingUid(String trackingUid) {
            this.trackingUid = trackingUid;
            return this;
        }

        /** Asks for the store client's own APK (its update) instead of an app. */
        public Builder addDownloadOdpa() {
            this.downloadOdpa = true;
            return this;
        }

        /**
         * Emits the download URL once; an error when neither an app id nor the client was added.
         */
        public Observable<String> asObservable() {
            return Observable.fromCallable(this::build);
        }

        private String build() {
            if (appId == null && !downloadOdpa) {
                throw new IllegalStateException("No app id for the download URL");
            }
            String target = downloadOdpa ? "odpa" : String.valueOf(appId);
            Uri.Builder uri = Uri.parse(configuration.getBaseUrl() + "/api/download/" + target).buildUpon();
            if (includeSessionId) {
                String id = configuration.getSessionId();
                if (id != null && !id.isEmpty()) {
                    uri.appendQueryParameter("sessionId", id);
                }
            }
            if (trackingUid != null && !trackingUid.isEmpty()) {
                uri.appendQueryParameter("uid", trackingUid);
            }
            return uri.build().toString();
        }
    }
}
