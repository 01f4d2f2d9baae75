/*
 * Request and answer types for sending batches of remote log messages.
 */
package se.pridatro.market.v2.com.sweb.requests;

import java.util.List;

import se.pridatro.market.v2.com.logging.messages.MessageFrameObject;
import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Remote log messages. LogJob posts the request itself to /api/logs on the log host.
 */
public class LogResource extends SwebResource<LogResource.LogReq, LogResource.LogResp> {

    public LogResource() {
        super(LogReq.class, LogResp.class);
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("LogReq")
    public static class LogReq {
        /**
         * Each entry is one queued message, serialized with all of its fields.
         */
        public List<MessageFrameObject> logs;

        public LogReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("LogResp")
    public static class LogResp {
        public LogResp() {
        }
    }
}
