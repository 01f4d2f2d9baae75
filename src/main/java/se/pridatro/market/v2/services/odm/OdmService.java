/*
 * Handles ODM API requests that arrive as intents. Each request runs in the foreground with a
 * subscription-verification notification. The JSON data is parsed for the request name, and that
 * name picks a handler class from the injected dispatcher. A fresh Dagger graph builds the
 * handler, and OdmContext sends each response the handler emits back to the sender's
 * PendingIntent. DRM verification results are also reported to the tracker with the app's package
 * name, title, id and category. Every failure path replies with an error and leaves the
 * foreground.
 */
package se.pridatro.market.v2.services.odm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import dagger.ObjectGraph;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.StringReader;
import java.util.Set;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.com.logging.Severity;
import se.pridatro.market.v2.compat.MyAppsDbAccess;
import se.pridatro.market.v2.gui.util.Notification;
import se.pridatro.market.v2.services.BaseIntentService;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerNames;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerParameterName;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackingParameter;
import se.pridatro.market.v2.services.applandtracker.TrackingType;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.services.odm.handlers.DrmVerify;
import se.pridatro.market.v2.util.apk.PackageAssistant;

public class OdmService extends BaseIntentService {
    public static final String ACTION = "se.pridatro.ODM_API";
    /**
     * Intent extra keys: SENDER holds the PendingIntent that receives replies, PROTOCOL_VERSION
     * holds an int read with default 0, and DATA holds the JSON request string whose first key
     * names the request.
     */
    public static final String SENDER = "sender";
    public static final String PROTOCOL_VERSION = "pv";
    public static final String DATA = "data";
    /**
     * Passed to startForeground as the foreground id, while 34 goes to the notification builder as
     * a separate id.
     */
    private static final int ODM_FOREGROUND_SERVICE_ID = 33;
    private static final int ODM_FOREGROUND_SERVICE_NOTIFICATION_ID = 34;

    /**
     * Injected fields stay package-private because OdmService$$InjectAdapter assigns them directly
     * after construction. The dispatcher maps request names to handler classes.
     */
    @Inject
	OdmServiceDispatchers dispatcher;
    @Inject
    GoogleAnalyticTracker googleAnalyticTracker;

    @Inject
	PridatroTracker pridatroTracker;

    @Inject
    PackageAssistant packageAssistant;

    @Inject
    MyAppsDbAccess myAppsDbAccess;

    @Inject
    Notification notificationService;

    public OdmService () {
		super("odm");

	}
	@Override
	protected void onHandleIntent(Intent intent) {
        // Enters the foreground before any parsing, so the whole request runs with a visible
        // notification. The error, unsupported, unparseable and exception paths each call
        // stopForeground(true) to remove it.
        startForeground(ODM_FOREGROUND_SERVICE_ID, notificationService.getNotification(null,
                getString(R.string.we_are_verifying_your_subscription),
                getString(R.string.we_are_verifying_your_subscription),
                null,
                ODM_FOREGROUND_SERVICE_NOTIFICATION_ID,
                null));
        final OdmContext context = new OdmContext(this);
        // Declared outside the try so the catch block can still reply to the sender when a later
        // step throws. It stays null if the failure happens before the extra is read.
        PendingIntent sendPendingIntent = null;
        try {

            Logger.local().DEBUG.log("Receive Message " + intentToString(intent));
            int pv = intent.getIntExtra(PROTOCOL_VERSION, 0);
            sendPendingIntent = intent.getParcelableExtra(SENDER);
            String data = intent.getStringExtra(DATA);
            // Only the first key of the JSON object becomes the request name, and the full data
            // string is still handed to the handler.
            String request = parseRequest(data);

            final PendingIntent sendPendingIntentFinal = sendPendingIntent;
            if (request != null) {
                if (dispatcher.containsKey(request)) {
                    OnOdmMessage handler = resolveHandler(this, dispatcher.get(request));
                    // An intent with no action is treated as a deep link.
                    boolean isDeepLink = intent.getAction() == null;
                    // The trampoline scheduler runs work on the calling thread, so a handler that
                    // emits synchronously finishes before onHandleIntent returns.
                    handler.onMessage(context, sendPendingIntent, pv, request, data, isDeepLink)
                            .subscribeOn(Schedulers.trampoline())
                            .observeOn(Schedulers.trampoline())
                            .subscribe(response -> {
                                // Only DRM verification responses are tracked, and every response,
                                // tracked or not, is then sent back to the sender.
                                if(response != null){
                        if (response instanceof DrmVerify.DrmVerifyResp) {
                            DrmVerify.DrmVerifyResp verifyResp = (DrmVerify.DrmVerifyResp) response;
                            String packageName = context.getPackageName(sendPendingIntentFinal);
                            String appTitle = packageAssistant.getTitleByPackageName(packageName);
                            String appCategory = myAppsDbAccess.getAppCategory(packageName);
                            int appId = myAppsDbAccess.getAppIdNumeric(packageName);

                            if (!TextUtils.isEmpty(appTitle)) {
                                // Example: package com.example.game with title Game is reported as
                                // "com.example.game, Game". An empty or null title leaves the bare
                                // package name, and APP_NAME still gets the raw title.
                                packageName += ", " + appTitle;
                            }

                            // A status that matches no case records nothing, but the response is
                            // still sent.
                            switch (verifyResp.primaryStatus) {
                                case USAGE_ALLOWED:
                                    pridatroTracker.track
                                            (TrackingType.GAMEVIEW,
                                                    PridatroTrackerNames.GAMESTART,
                                                    new PridatroTrackingParameter(PridatroTrackerParameterName.PACKAGE_NAME, packageName),
                                                    new PridatroTrackingParameter(PridatroTrackerParameterName.APP_ID, Integer.toString(appId)),
                                                    new PridatroTrackingParameter(PridatroTrackerParameterName.APP_NAME, appTitle),
                                                    new PridatroTrackingParameter(PridatroTrackerParameterName.APP_CATEGORY, appCategory));
                                    // An allowed start also records the launch type as a native
                                    // app event.
                                    pridatroTracker.track
                                            (TrackingType.EVENT,
                                                    PridatroTrackerNames.GAME_LAUNCH_TYPE,
                                                    new PridatroTrackingParameter(PridatroTrackerParameterName.TYPE, "Native Android App"));

                                    break;
                                case USAGE_DISALLOWED:
                                    // A missing connection is tracked on its own, and any other
                                    // secondary status is tracked as not a subscriber.
                                    if (verifyResp.secondaryStatus == DrmVerify.SecondaryStatus.CONNECT_TO_INTERNET) {
                                        pridatroTracker.track
                                                (TrackingType.GAMEVIEW,
                                                        PridatroTrackerNames.GAMESTART_NEEDTOCONNECTTOINTERNET,
                                                        new PridatroTrackingParameter(PridatroTrackerParameterName.PACKAGE_NAME, packageName),
                                                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_ID, Integer.toString(appId)),
                                                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_NAME, appTitle),
                                                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_CATEGORY, appCategory));
                                    } else {
                                        pridatroTracker.track
                                                (TrackingType.GAMEVIEW,
                                                        PridatroTrackerNames.GAMESTART_NOTASUBSCRIBER,
                                                        new PridatroTrackingParameter(PridatroTrackerParameterName.PACKAGE_NAME, packageName),
                                                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_ID, Integer.toString(appId)),
                                                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_NAME, appTitle),
                                                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_CATEGORY, appCategory));
                                    }
                                    break;
                                case UNKNOWN_FAILURE:
                                    pridatroTracker.track
                                            (TrackingType.GAMEVIEW,
                                                    PridatroTrackerNames.GAMESTART_UNKNOWNFAILURE,
                                                    new PridatroTrackingParameter(PridatroTrackerParameterName.PACKAGE_NAME, packageName),
                                                    new PridatroTrackingParameter(PridatroTrackerParameterName.APP_ID, Integer.toString(appId)),
                                                    new PridatroTrackingParameter(PridatroTrackerParameterName.APP_NAME, appTitle),
                                                    new PridatroTrackingParameter(PridatroTrackerParameterName.APP_CATEGORY, appCategory));
                                    break;
                            }
                        }
                    }
									// Runs for each emitted item. The foreground notification is
									// removed only on completion or error, not here.
									context.sendResponse(sendPendingIntentFinal, pv, response);
                            }, error -> {
                                // The error's message, which may be null, is the only detail
                                // passed back to the sender.
                                context.sendErrorResponse(sendPendingIntentFinal, error.getMessage());
                                stopForeground(true);
                            }, () -> stopForeground(true));
                } else {
                    // A parsed name with no dispatcher entry is rejected without building a
                    // handler.
                    context.sendErrorResponse(sendPendingIntent, "Unsupported request: " + request);
                    stopForeground(true);
                }
            } else {
                context.sendErrorResponse(sendPendingIntent, "Can't parse request data, got: " + data);
                stopForeground(true);
            }

        } catch (Exception e) {
            // An exception thrown before or while subscribing is logged remotely with its cause,
            // and the sender only sees a generic message.
            Logger.remote().log("ODM", Severity.ERROR, "Unknown error detected: " + e.getMessage(), e);
            context.sendErrorResponse(sendPendingIntent, "Unknown error");
            stopForeground(true);
        }
	}
	
	/**
	 * Reads only the object start and the first property name, so {"a":1,...} gives "a" and the
	 * rest goes unchecked. Syntax errors and empty input raise IOException and yield null. A JSON
	 * value that is not an object throws IllegalStateException, and null data throws
	 * NullPointerException; both reach onHandleIntent's catch.
	 */
	protected String parseRequest (String data) {
	    try {
            JsonReader reader = new JsonReader(new StringReader(data));
            reader.beginObject();
            return reader.nextName();
        } catch (IOException e) {
	        return null;
        }

	}
	
	protected OnOdmMessage resolveHandler(Context appContext, Class<? extends OnOdmMessage> handlerType) {
        // Builds a new object graph from the application's modules on every call, passing this
        // service in, so each request gets a freshly injected handler.
        ObjectGraph objectGraph = ObjectGraph.create(InjectionApplication.getApplication(appContext).getModules(appContext, this).toArray());
        return objectGraph.get(handlerType);
	}

    public static String intentToString(Intent intent) {
        // Example: extras pv=1 and data={} give the intent's text followed by "with pv='1'
        // data='{}'", and an intent without extras ends in "with []".
        StringBuilder stringBuilder = new StringBuilder(intent + " with");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                stringBuilder.append(" ").append(key).append("='").append(extras.get(key)).append("'");
            }
        } else {
            stringBuilder.append(" []");
        }
        return stringBuilder.toString();
    }
}
