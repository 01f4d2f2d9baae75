package se.pridatro.market.v2.services.odm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonParseException;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;
import se.pridatro.market.v2.util.gson.GsonJson;

/**
 * What an ODM handler works with for one request: the service as Context, the caller's package
 * and the reply channel. A reply goes to the caller's PendingIntent (the request's "sender") with
 * the extras "pv" (protocol version) and "data" (the response as wrapped JSON, e.g.
 * {"LogResp":{}}); a request without sender gets no reply.
 */
public class OdmContext {

    /**
     * The answer to a request that failed: {"ErrorResp":{"message":"..."}}.
     */
    @AdvancedTypeAdapterFactory.SerializedAsWrapped("ErrorResp")
    public static class ErrorResp {
        public String message;

        public ErrorResp(String message) {
            this.message = message;
        }
    }

    private final Context context;

    public OdmContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The package of the app that created the sender, or null without sender.
     */
    public String getPackageName(PendingIntent sender) {
        return sender != null ? sender.getCreatorPackage() : null;
    }

    /**
     * Sends the response, serialized in its @SerializedAsWrapped form, to the sender.
     */
    public void sendResponse(PendingIntent sender, int pv, Object response) {
        Intent fillIn = new Intent();
        fillIn.putExtra(OdmService.PROTOCOL_VERSION, pv);
        fillIn.putExtra(OdmService.DATA, GsonJson.strictGson.toJson(response));
        send(sender, fillIn);
    }

    /**
     * Sends an ErrorResp with the message to the sender.
     */
    public void sendErrorResponse(PendingIntent sender, String message) {
        Intent fillIn = new Intent();
        fillIn.putExtra(OdmService.DATA, GsonJson.strictGson.toJson(new ErrorResp(message)));
        send(sender, fillIn);
    }

    /**
     * The request read from its wrapped JSON form, or null when the data is malformed, not of
     * that request or lacks a required field.
     */
    public <T> T fromJson(String data, Class<T> type) {
        try {
            return GsonJson.strictGson.fromJson(data, type);
        } catch (JsonParseException e) {
            Logger.local().WARNING.log("ODM request not readable as " + type.getSimpleName() + ": " + data, e);
            return null;
        }
    }

    private void send(PendingIntent sender, Intent fillIn) {
        if (sender == null) {
            Logger.local().WARNING.log("ODM request without sender, no reply: " + fillIn.getStringExtra(OdmService.DATA));
            return;
        }
        try {
            sender.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            Logger.local().WARNING.log("ODM sender cancelled, no reply", e);
        }
    }
}
