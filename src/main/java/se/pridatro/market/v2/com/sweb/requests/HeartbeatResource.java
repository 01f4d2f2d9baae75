package se.pridatro.market.v2.com.sweb.requests;

import java.util.List;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * The device's periodic sign of life: model, OS version and the store's apps installed on it.
 */
public class HeartbeatResource extends SwebResource<HeartbeatResource.HeartbeatReq, HeartbeatResource.HeartbeatResp> {

    public HeartbeatResource() {
        super(HeartbeatReq.class, HeartbeatResp.class);
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("HeartbeatReq")
    public static class HeartbeatReq {
        public String deviceName;
        public String osVersion;
        public List<HeartbeatPackageName> packages;

        public HeartbeatReq() {
        }
    }

    /**
     * An installed package and its version code.
     */
    public static class HeartbeatPackageName {
        public String appVersion;
        public String packageName;

        public HeartbeatPackageName() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("HeartbeatResp")
    public static class HeartbeatResp {
        public HeartbeatResp() {
        }
    }
}
