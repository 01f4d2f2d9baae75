/*
 * Forwards a log message sent by an app to the remote logger, at the level named in the message's
 * own JSON, and replies with an empty LogResp. A request that doesn't parse, or has no message,
 * produces an error instead.
 */
package se.pridatro.market.v2.services.odm.handlers;

import android.app.PendingIntent;

import io.reactivex.Observable;

import javax.inject.Inject;

import org.json.JSONObject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.services.odm.OdmContext;
import se.pridatro.market.v2.services.odm.OnOdmMessage;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;
import se.pridatro.market.v2.util.gson.Required;

public class Log implements OnOdmMessage {

    public static final String REQ = "LogReq";

    @AdvancedTypeAdapterFactory.SerializedAsWrapped(value = "LogResp")
    public static class LogResp {

    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped(value = REQ)
    public static class LogReq {
        /**
         * Logged whole; it is also read as JSON only to find its severity.
         */
        @Required public String msg;
    }

    @Inject
    public Log() {
    }

    @Override
    public Observable<Object> onMessage(OdmContext ctx, PendingIntent sender, int pv, String action, String data, boolean isUntrusted) {
        return Observable.create(e -> {
            LogReq request = ctx.fromJson(data, LogReq.class);
            if (request != null && request.msg != null) {
                String level;
                try {
                    // A message that is not JSON, or lacks "severity", is logged as error.
                    // Example: {"severity":"INFO"} lowercases to "info" and goes to INFO, while
                    // "debug" matches no case and goes to ERROR.
                    JSONObject json = new JSONObject(request.msg);
                    level = json.optString("severity", "error");
                } catch (Exception ignore) {
                    level = "error";
                }
                switch (level.toLowerCase()) {
                    case "info":
                        Logger.remote().INFO.log(request.msg);
                        break;
                    case "verbose":
                        Logger.remote().VERBOSE.log(request.msg);
                        break;
                    case "warning":
                        Logger.remote().WARNING.log(request.msg);
                        break;
                    case "critical":
                        Logger.remote().CRITICAL.log(request.msg);
                        break;
                    case "error":
                    default:
                        Logger.remote().ERROR.log(request.msg);
                }
                e.onNext(new LogResp());
            } else {
                // Covers both an unparsed request and a request whose msg is null.
                e.onError(new Exception("Can't parse request or empty message"));
            }
            e.onComplete();
        });
    }

    /**
     * Ignores the package name. The cast picks the PendingIntent overload, since a bare null would
     * be ambiguous between the two signatures.
     */
    @Override
    public Observable<Object> onMessage(OdmContext ctx, String packageName, int pv, String action, String data, boolean isUntrusted) {
        return onMessage(ctx, (PendingIntent) null, pv, action, data, isUntrusted);
    }
}
