package se.pridatro.market.v2.com.sweb.requests;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * The backend session. Every answer of the backend carries the session id in the
 * X-Sweb-Session header and SwebConfiguration keeps it; this resource asks for it outright,
 * or (createNew) for a new session of the same user.
 */
public class SessionResource extends SwebResource<SessionResource.SessionReq, SessionResource.SessionResp> {

    public SessionResource() {
        super(SessionReq.class, SessionResp.class);
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("SessionReq")
    public static class SessionReq {
        public boolean createNew;
        /** The device's push token, so the backend can reach the user's device. */
        public String gcmToken;

        public SessionReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("SessionResp")
    public static class SessionResp {
        public String sessionId;
        public String userId;
        /** Whether the session's user has signed in (SocialConnect). */
        public boolean signedIn;

        public SessionResp() {
        }
    }
}
