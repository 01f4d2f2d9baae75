package se.pridatro.market.v2.com.sweb.requests;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Where a web page of the store is (e.g. the subscription sign-up page) and how to show it.
 */
public class OpenWebPageResource extends SwebResource<OpenWebPageResource.OpenWebPageReq, OpenWebPageResource.OpenWebPageResp> {

    public OpenWebPageResource() {
        super(OpenWebPageReq.class, OpenWebPageResp.class);
    }

    public enum OpenWebPageResourceType {
        SUBSCRIPTION_SIGNUP
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("OpenWebPageReq")
    public static class OpenWebPageReq {
        public OpenWebPageResourceType resource;

        public OpenWebPageReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("OpenWebPageResp")
    public static class OpenWebPageResp {
        /** Seconds the answer stays valid; 0 = no expiry. */
        public Integer ttl;
        public String uri;
        /** Open in an external browser rather than in the app. */
        public Boolean externalView;
        public String successCallbackUri;
        public String failureCallbackUri;
        public Boolean shallPrefetchContent;

        public OpenWebPageResp() {
        }
    }
}
