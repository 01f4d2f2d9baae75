package se.pridatro.market.v2.com.sweb.requests;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Where an app is played or fetched from: for an HTML5 game the page that runs it, for an
 * Android app the URL of its APK.
 */
public class DownloadResource extends SwebResource<DownloadResource.Req, DownloadResource.Resp> {

    public DownloadResource() {
        super(Req.class, Resp.class);
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("DownloadReq")
    public static class Req {
        public int appId;

        public Req() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("DownloadResp")
    public static class Resp {
        public String redirectUri;

        public Resp() {
        }
    }
}
