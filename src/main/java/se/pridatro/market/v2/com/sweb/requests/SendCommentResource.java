package se.pridatro.market.v2.com.sweb.requests;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * A user's comment and rating of an app.
 */
public class SendCommentResource extends SwebResource<SendCommentResource.Req, SendCommentResource.Resp> {

    public SendCommentResource() {
        super(Req.class, Resp.class);
    }

    public enum SendCommentResult {
        OK,
        /** A comment text needs a nick name. */
        NICK_NAME_NOT_REGISTERED
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("SendCommentReq")
    public static class Req {
        public int appId;
        public Comment comment;

        public Req() {
        }
    }

    /**
     * The comment; text and nick name may be null (a rating alone). Rating in tenths of a star.
     */
    public static class Comment {
        public String comment;
        public String nickName;
        public String language;
        public int rating;

        public Comment() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("SendCommentResp")
    public static class Resp {
        public SendCommentResult sendCommentResult;

        public Resp() {
        }
    }
}
