package se.pridatro.market.v2.com.logging.messages;

/**
 * One remote log message as it is queued on the device and posted to the backend's /api/logs.
 */
public class MessageFrameObject {
    public String severity;
    public String tag;
    public String message;
    public String stackTrace;
    public long timestamp;
    public String device;
    public String osVersion;
    public String appVersion;

    public MessageFrameObject() {
    }
}
