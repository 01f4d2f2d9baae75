/*
 * Request and answer types for changing one member of the user's family. The request names the
 * member by id and gives the new display name and a PARENT or CHILD role. The answer only says
 * whether a member was updated.
 */
package se.pridatro.market.v2.com.sweb.requests.parentalcontrol;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Changes a member of the user's family (parental control): name and role.
 */
public class ParentalControlUpdateMemberResource extends SwebResource<ParentalControlUpdateMemberResource.ParentalControlUpdateMemberReq, ParentalControlUpdateMemberResource.ParentalControlUpdateMemberResp> {

    public ParentalControlUpdateMemberResource() {
        super(ParentalControlUpdateMemberReq.class, ParentalControlUpdateMemberResp.class);
    }

    public enum ParentalControlRole {
        PARENT,
        CHILD
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("ParentalControlUpdateMemberReq")
    public static class ParentalControlUpdateMemberReq {
        /**
         * The member is picked by this id; an id that matches none of the user's members gives
         * updated = false rather than an error.
         */
        public String memberId;
        public String displayName;
        public ParentalControlRole role;

        public ParentalControlUpdateMemberReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("ParentalControlUpdateMemberResp")
    public static class ParentalControlUpdateMemberResp {
        /** False when the user has no member with that id. */
        public boolean updated;

        public ParentalControlUpdateMemberResp() {
        }
    }
}
