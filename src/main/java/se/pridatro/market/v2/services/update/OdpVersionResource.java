package se.pridatro.market.v2.services.update;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * The newest version of the store client (the ODP app) the backend offers, asked for with the
 * installed package and version. On the wire: "OdpVersion".
 */
public class OdpVersionResource extends SwebResource<OdpVersionResource.OdpVersionReq, OdpVersionResource.OdpVersionResp> {

    public OdpVersionResource() {
        super(OdpVersionReq.class, OdpVersionResp.class);
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("OdpVersionReq")
    public static class OdpVersionReq {
        public String packageName;
        public Integer versionCode;

        public OdpVersionReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("OdpVersionResp")
    public static class OdpVersionResp {
        public Integer versionCode;
        public String versionName;

        public OdpVersionResp() {
        }
    }
}
