package se.pridatro.market.v2.com.sweb.exceptions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The store backend answered with an HTTP error status. Its JSON error body is
 * {"error": {"code": "...", "message": "..."}}.
 */
public class SwebServerException extends Exception {
    private final int status;
    private final String code;

    public SwebServerException(String url, int status, String code, String message) {
        super(url + " answered " + status + (code != null ? " " + code : "") + (message != null ? ": " + message : ""));
        this.status = status;
        this.code = code;
    }

    /**
     * Reads the error body; a body that is not the JSON error form leaves code null and is
     * kept as the message.
     */
    public static SwebServerException fromAnswer(String url, int status, String body) {
        String code = null;
        String message = body;
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject() && element.getAsJsonObject().has("error")) {
                JsonObject error = element.getAsJsonObject().getAsJsonObject("error");
                code = error.has("code") ? error.get("code").getAsString() : null;
                message = error.has("message") ? error.get("message").getAsString() : null;
            }
        } catch (RuntimeException notJson) {
            // The raw body stays the message.
        }
        return new SwebServerException(url, status, code, message);
    }

    /** The HTTP status of the answer. */
    public int getStatus() {
        return status;
    }

    /** The backend's error code, e.g. "NO_SESSION"; null when the body did not carry one. */
    public String getCode() {
        return code;
    }
}
