/*
 * Sends tracking calls to a TrackerIntegration and to Google Analytics. Screen and game views
 * become GA screen names, and events become GA category, action and label values. When a GA send
 * fails with NoSuchElementException, the event is serialized into a string and kept in the
 * "PridatroTracker" preferences. After the next successful send, every queued string is replayed
 * with fromStore set and the queue is emptied. Lifecycle callbacks are forwarded to the
 * integration, and onGotAccountInfos can replace the stored analytics id.
 */
package se.pridatro.market.v2.services.applandtracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.BaseApplication;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.InjectionApplication;
import se.pridatro.market.v2.com.sweb.requests.AccountInfoResource;
import se.pridatro.market.v2.gui.managers.BaseActivityManager;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.services.account.PridatroTrackingIdService;
import se.pridatro.market.v2.services.eventtracker.TrackerIntegration;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.util.rx.RxUtils;

@Singleton
public class PridatroTracker {

	/**
	 * A category, name or value that contains either separator string will not split back into the
	 * same parts, so serialized events must avoid both.
	 */
	private static final String SERIALIZATION_SEPARATOR = "------------";
	private static final String SERIALIZATION_NAME_VALUE_SEPARATOR = "----||||----";

	/**
	 * Filled either by the five-argument constructor or by app.inject in the single-argument
	 * constructor.
	 */
	@Inject protected GoogleAnalyticTracker googleAnalyticTracker;
	@Inject protected TrackerIntegration trackerIntegration;
	@Inject protected PridatroTrackingIdService pridatroTrackingIdService;
	@Inject protected StoreConfigSource storeConfigSource;

	/**
	 * Used for the event queue's preferences and for reading the reset_tracking_id resource.
	 */
	private Context context;

	/**
	 * Example: EVENT, category "Cat/Act" and a parameter with name N and value v give
	 * "EVENT------------Cat/Act------------N----||||----v". trackSerializedEvent parses this
	 * format.
	 */
	public static String serializeEvent(final TrackingType trackingType, final String category,
			final PridatroTrackingParameter... parameters) {
		String result = trackingType.name() + SERIALIZATION_SEPARATOR + category;

		for (PridatroTrackingParameter parameter : parameters) {
			result += SERIALIZATION_SEPARATOR + parameter.getName() + SERIALIZATION_NAME_VALUE_SEPARATOR + parameter.getValue();
		}

		// Reversing turns the trailing separator into the first match, and replaceFirst then
		// removes it. For example, an empty category with no parameters turns "EVENT------------"
		// into "EVENT".
		while (result.endsWith(SERIALIZATION_SEPARATOR)) {
			result = reverseString(reverseString(result).replaceFirst(SERIALIZATION_SEPARATOR, ""));
		}

		return result;
	}

	private static String reverseString(String string) {
		return new StringBuffer(string).reverse().toString();
	}

	/**
	 * Each call builds a new instance through the single-argument constructor. Nothing is cached
	 * here.
	 */
	public static PridatroTracker getInstance(Context context) {
		return new PridatroTracker(context);
	}

	@Inject
	public PridatroTracker(Context context, GoogleAnalyticTracker googleAnalyticTracker,
			TrackerIntegration trackerIntegration, PridatroTrackingIdService pridatroTrackingIdService, StoreConfigSource storeConfigSource) {
		this.context = context;
		this.googleAnalyticTracker = googleAnalyticTracker;
		this.trackerIntegration = trackerIntegration;
		this.pridatroTrackingIdService = pridatroTrackingIdService;
		this.storeConfigSource = storeConfigSource;
	}

	/**
	 * @param context
	 *            Can be activity or application context
	 */
	public PridatroTracker(Context context) {
		// The application object must be an InjectionApplication, or this cast throws
		// ClassCastException. inject fills the four @Inject fields, and the context is stored
		// afterwards.
		InjectionApplication app = (InjectionApplication) context.getApplicationContext();
		app.inject(this, app.getModules(context));
		this.context = context;
	}

	public void track(TrackingType trackingType, String event) {
		// With an empty list, a screen view uses the event name alone and an event gets an empty
		// label.
		track(trackingType, event, new ArrayList<>());
	}

	public void track(TrackingType trackingType, String event, PridatroTrackerParameterName pridatroTrackerParameterName, String value) {
		PridatroTrackingParameter parameter = new PridatroTrackingParameter(pridatroTrackerParameterName, value);
		track(trackingType, event, parameter);
	}

	public void track(TrackingType trackingType, String event, PridatroTrackingParameter parameter) {
		List<PridatroTrackingParameter> parameters = new ArrayList<>();
		parameters.add(parameter);
		track(trackingType, event, parameters);
	}

	public void track(TrackingType trackingType, String event, PridatroTrackingParameter... parameters) {
		List<PridatroTrackingParameter> parametersList = new ArrayList<>();
		for(PridatroTrackingParameter parameter : parameters) {
			parametersList.add(parameter);
		}
		track(trackingType, event, parametersList);
	}

	/**
	 * fromStore is true only for replayed events. Those were already passed to the integration
	 * when first tracked, so only GA receives them again.
	 */
	public void track(TrackingType trackingType, String event, List<PridatroTrackingParameter> details, boolean fromStore) {
		if(!fromStore) {
			trackerIntegration.track(trackingType, event, details);
		}

		switch (trackingType) {
			case SCREENVIEW:
			case GAMEVIEW:
				// Example: event "Home" with values "x" and "y" gives the screen name "Home - x;
				// y".
				String screenName = event;
				if (details.size() > 0) {
					screenName = event + " - " + details.get(0).getValue();
					for (int i = 1; i < details.size(); i++) {
						screenName = screenName + "; " + details.get(i).getValue();
					}
				}

				// Success replays the queue. Only NoSuchElementException queues the event, and any
				// other error drops it.
				googleAnalyticTracker.sendScreenName(screenName).subscribe((bool) -> {
					sendQueuedGAEvents();
				}, (throwable) -> {
					if (throwable instanceof NoSuchElementException) {
						storeGAEventForLater(trackingType, event, details);
					}
				});
				break;
			case EVENT:
				// Example: "Cat/Act/More" gives category Cat, action Act and ignores More. An
				// event of only slashes splits to an empty array, so nothing is sent.
				String[] splitEvents = event.split("/");

				if (splitEvents.length > 0) {
					String category = event.split("/")[0];
					String action = splitEvents.length > 1 ? event.split("/")[1] : "";
					String label = "";

					if (details.size() > 0) {
						label = details.get(0).getValue();
						for (int i = 1; i < details.size(); i++) {
							label = label + "; " + details.get(i).getValue();
						}
					}

					// The full event string is passed along with its split parts, and the value is
					// always 0.
					googleAnalyticTracker.sendEvent(event, category, action, label, 0).subscribe((bool -> {
						sendQueuedGAEvents();
					}), (throwable) -> {
						if (throwable instanceof NoSuchElementException) {
							storeGAEventForLater(trackingType, event, details);
						}
					});
				}
		}
	}

	public void track(TrackingType trackingType, String event, List<PridatroTrackingParameter> details) {
		track(trackingType, event, details, false);
	}

	/**
	 * synchronized keeps two successful sends on this instance from replaying the queue at the
	 * same time. Entries that are not strings are skipped.
	 */
	private synchronized void sendQueuedGAEvents() {
		try {
			//Get all entries from the shared prefs
			Map<String, ?> queuedEvents = getQueuedGAEventsPrefs().getAll();

			//Replay every stored serialized event
			for (Map.Entry<String, ?> entry : queuedEvents.entrySet()) {
				Object o = entry.getValue();
				if(o instanceof String) {
					trackSerializedEvent((String) o, true);
				}
			}
		} catch (Exception e) {
			Logger.remote().ERROR.log(e);
		}

		//Empty the shared prefs
		getQueuedGAEventsPrefs().edit().clear().apply();
	}

	private void storeGAEventForLater(TrackingType trackingType, String event, List<PridatroTrackingParameter> details) {
		// A null details list gives an empty parameter array, so the event is stored with no
		// parameters.
		PridatroTrackingParameter[] parameters = new PridatroTrackingParameter[(details != null ? details.size() : 0)];

		for(int i = 0; i < parameters.length; i++) {
			parameters[i] = details.get(i);
		}
		//Queue the serialized event, keyed by a random id so that two events queued in the same
		//millisecond are both kept
		getQueuedGAEventsPrefs().edit().putString(UUID.randomUUID().toString(), serializeEvent(trackingType, event, parameters)).apply();
	}

	private SharedPreferences getQueuedGAEventsPrefs() {
		// A preferences file separate from the tracking id service's. It holds nothing but queued
		// event strings.
		return context.getSharedPreferences("PridatroTracker", Context.MODE_PRIVATE);
	}

	/**
	 * Timings run on the io scheduler and go to GA only. Failures reach the standard error
	 * consumer and are never queued.
	 */
	public void trackTime(String name, String category, long value, String label){
		googleAnalyticTracker.sendTiming(category, name, value, label)
				.subscribeOn(Schedulers.io())
				.subscribe(Functions.emptyConsumer(), RxUtils.getStandardErrorConsumer());
	}

	public void trackTime(String name, String category, long value){
		trackTime(name, category, value, null);
	}

	/**
	 * Inverse of serializeEvent. Name-value pairs that lack a part or have an empty name or value
	 * are skipped. An unknown tracking type or parameter name makes valueOf throw
	 * IllegalArgumentException, which is logged locally, and the whole event is dropped.
	 */
	private void trackSerializedEvent(final String event, boolean fromStore) {
		final String[] splittedString = event.split(SERIALIZATION_SEPARATOR);
		// We need at least the tracking type name and one category
		if (splittedString.length >= 2) {
			try {
				final TrackingType trackingType = TrackingType.valueOf(splittedString[0]);

				final List<PridatroTrackingParameter> list = new ArrayList<>();
				final String category = splittedString[1];

				for (int i = 2; i < splittedString.length; i++) {
					final String nameValuePair = splittedString[i];
					// Pattern.quote is needed because the pair separator contains "|", which split
					// would otherwise read as regex alternation. The dash-only event separator
					// above needs no quoting.
					final String[] splittedNameValuePair = nameValuePair.split(Pattern.quote(SERIALIZATION_NAME_VALUE_SEPARATOR));

					if (splittedNameValuePair.length < 2) {
						continue;
					}

					if (TextUtils.isEmpty(splittedNameValuePair[0]) || TextUtils.isEmpty(splittedNameValuePair[1])) {
						continue;
					}

					final PridatroTrackerParameterName name = PridatroTrackerParameterName.valueOf(splittedNameValuePair[0]);
					final String value = splittedNameValuePair[1];

					if (value != null) {
						PridatroTrackingParameter parameter = new PridatroTrackingParameter(name, value);
						list.add(parameter);
					}
				}

				track(trackingType, category, list, fromStore);
			} catch (IllegalArgumentException e) {
				Logger.local().ERROR.log(e);
			}
		}
	}

	/**
	 * Public entry point. fromStore is false, so the integration receives the event as well as GA.
	 */
	public void trackSerializedEvent(String event) {
		trackSerializedEvent(event, false);
	}

	/**
	 * Returns a new list holding only the injected integration, so each forwarding loop below
	 * makes exactly one call.
	 */
	private List<TrackerIntegration> getTrackerIntegrations() {
		final List<TrackerIntegration> trackerIntegrations = new ArrayList<>();

		trackerIntegrations.add(trackerIntegration);
		return trackerIntegrations;
	}

	public void onGcmTokenRegistered(String registrationId, String senderId) {
		for (TrackerIntegration trackerIntegration : getTrackerIntegrations()) {
			trackerIntegration.onGcmTokenRegistered(registrationId, senderId);
		}
	}

	public void onApplicationCreate(BaseApplication application, boolean isNewInstall) {
		if (isNewInstall) {
			// The activation event carries the device's local time in this pattern, and it is
			// tracked before the integration hears of the new install.
			final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final String date = formatter.format(new Date());

			track(TrackingType.EVENT, PridatroTrackerNames.ACTIVATION_DEVICEACTIVATED, PridatroTrackerParameterName.DATE, date);
		}

		for (TrackerIntegration trackerIntegration : getTrackerIntegrations()) {
			trackerIntegration.onApplicationCreate(application, isNewInstall);
		}
	}

	public void onGotAccountInfos(List<String> selectedAccountNames, List<AccountInfoResource.AccountInfoResp.AccountInfos> infoObjects, String pridatroAnalyticsId) {
		// Calling getAnalyticsIds may itself parse the APK or generate and store ids before the
		// comparison. Example: with stored ids {a,b} and a server id "c", the stored set becomes
		// {c}. This happens only when reset_tracking_id is false.
		if (!pridatroTrackingIdService.getAnalyticsIds().contains(pridatroAnalyticsId) &&
				!TextUtils.isEmpty(pridatroAnalyticsId) &&
				!context.getResources().getBoolean(R.bool.reset_tracking_id)) {
			pridatroTrackingIdService.setAnalyticsId(pridatroAnalyticsId);
		}

		for (TrackerIntegration trackerIntegration : getTrackerIntegrations()) {
			trackerIntegration.onGotAccountInfos(selectedAccountNames, infoObjects);
		}
	}

	/**
	 * Passes permission results through unchanged to the integration.
	 */
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		for (TrackerIntegration trackerIntegration : getTrackerIntegrations()) {
			trackerIntegration.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onActivityCreated(BaseActivityManager activityManager) {
		for (TrackerIntegration trackerIntegration : getTrackerIntegrations()) {
			trackerIntegration.onActivityCreated(activityManager);
		}
	}
}
