/*
 * Reads a JSON payload packed into this app's own installed APK once per process, caches it in a
 * static field, and returns its one-time token, download app id, UTM values and experiment name
 * through getters that return null when a value is absent. Analytics ids live in the private
 * WRITE_2_APK_PREFS preferences. The first call to getAnalyticsIds takes them from the payload or
 * makes a random UUID, stores them, and sets a flag so that later calls read the stored set. The
 * boolean resource reset_tracking_id forces one fresh UUID the first time it is seen.
 * getAutoLoginObservable chains session setup, a social connect with the one-time token and an
 * account info request, and marks the token spent only once account infos arrive.
 */
package se.pridatro.market.v2.services.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.AccountInfoResource;
import se.pridatro.market.v2.com.sweb.requests.SocialConnectResource;
import se.pridatro.market.v2.com.sweb.requests.StoreConfigResource;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.model.errorhandler.SilentRetry;
import se.pridatro.market.v2.model.sources.SessionSource;

@Singleton
public class PridatroTrackingIdService {
	private final Context context;
	private final ServiceProvider serviceProvider;

	/**
	 * All five keys below name entries in the single WRITE_2_APK_PREFS preferences file.
	 */
	private static final String ANALYTICS_IDS = "ANALYTICS_IDS";
	/**
	 * Set to true only inside getAutoLoginObservable, after a non-empty account info list has
	 * arrived.
	 */
	private static final String HAS_SPENT_TOKEN = "HAS_SPENT_TOKEN";
	/**
	 * Once true, getAnalyticsIds returns the stored set instead of reading the APK, unless a reset
	 * is still pending.
	 */
	private static final String HAS_PARSED_ANALYTICS_IDS = "HAS_PARSED_ANALYTICS_IDS";
    private static final String WRITE_2_APK_PREFS = "WRITE_2_APK_PREFS";
	// variable to check if we have reset the tracking id
	// needed to decide if we should use to the tracking id from apk or from
	// settings after we restart the app after having reset the tracking id
	private static final String WAS_USERID_RESET = "WAS_USERID_RESET";

	@Inject
	public PridatroTrackingIdService(Context context, ServiceProvider serviceProvider) {
		this.context = context;
		this.serviceProvider = serviceProvider;
	}

	/**
	 * Static reader for callers that have only a Context. It never parses the APK and never
	 * generates ids, so it returns an empty set until getAnalyticsIds has stored ids at least
	 * once. The result is a copy, so changing it leaves the preferences' own set untouched.
	 */
	public static HashSet<String> getAnalyticIds(Context context) {
		HashSet<String> ids = new HashSet<>();
		// Check if it has been parsed since the last startup
		if (context == null || !context.getSharedPreferences(WRITE_2_APK_PREFS, Context.MODE_PRIVATE).getBoolean(HAS_PARSED_ANALYTICS_IDS, false)) {
			return ids;
		}

		return new HashSet<>(context.getSharedPreferences(WRITE_2_APK_PREFS, Context.MODE_PRIVATE).getStringSet(ANALYTICS_IDS, new HashSet<>()));
	}

	protected SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(WRITE_2_APK_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * False until an auto-login has finished, and then true for as long as the preferences file
	 * keeps the flag.
	 */
	public boolean hasSpentOneTimeToken() {
		return getSharedPreferences(context).getBoolean(HAS_SPENT_TOKEN, false);
	}

	/**
	 * Reads META-INF/pridatro/userdata.json from this app's own installed APK. A missing entry, a
	 * missing package or bad JSON all yield null, and only exceptions are logged.
	 */
	private static WriteToApk parseFile(Context context) {
		// Create a ZipFile class from the package name and locate the file. Closing it closes the
		// entry's stream too.
		try (ZipFile zip = new ZipFile(getApplicationInfo(context, context.getPackageName()).publicSourceDir)) {
			Gson gson = new Gson();

			ZipEntry entry = zip.getEntry("META-INF/pridatro/userdata.json");
			if (entry != null) {
				// JSON keys missing from the file leave the matching fields null, or false for
				// ssl.
				return gson.fromJson(new InputStreamReader(zip.getInputStream(entry)), WriteToApk.class);
			}
		} catch (Exception e) {
			Logger.remote().ERROR.log("Unable to parse write2apk file", e);
		}

		return null;
	}

	public String getOneTimeToken() {
		WriteToApk writeToApk = getWriteToApk(context);
		// An empty token string counts as no token, so callers only ever see null or a non-empty
		// value.
		return writeToApk != null && !TextUtils.isEmpty(writeToApk.oneTimeToken) ? writeToApk.oneTimeToken : null;
	}

	public Integer getDownloadAppId() {
		WriteToApk writeToApk = getWriteToApk(context);
		if (writeToApk != null && writeToApk.downloadAppId != null) {
			return writeToApk.downloadAppId;
		}

		return null;
	}

	/**
	 * Worked cases: with payload gaIds ["a","b"] and reset_tracking_id false, the first call
	 * stores and returns {a,b}, and every later call returns the stored copy. With
	 * reset_tracking_id true, the first call returns and stores one random UUID and records
	 * WAS_USERID_RESET, so later calls fall back to the stored set.
	 */
	public HashSet<String> getAnalyticsIds() {
		//Check if this is the first call since a reset
		boolean resetUserId;
		// A reset is pending only while the resource asks for one and no earlier call has recorded
		// that it happened.
		if(!getSharedPreferences(context).getBoolean(WAS_USERID_RESET, false) && context.getResources().getBoolean(R.bool.reset_tracking_id)) {
			resetUserId = true;
		} else {
			resetUserId = false;
		}
		// Check if it has been parsed since the last startup
		if (getSharedPreferences(context).getBoolean(HAS_PARSED_ANALYTICS_IDS, false) && !resetUserId) {
			return new HashSet<>(getSharedPreferences(context).getStringSet(ANALYTICS_IDS, new HashSet<>()));
		}

		WriteToApk writeToApk = getWriteToApk(context);

		HashSet<String> ids = new HashSet<>();

		// Payload ids are used only when the list is present and non-empty; otherwise a new UUID
		// is generated below.
		if(writeToApk != null && writeToApk.gaIds != null && !writeToApk.gaIds.isEmpty()) {
			if(!resetUserId) {
				ids.addAll(writeToApk.gaIds);
			} else {
				// reset the tracking id
				UUID clientId = UUID.randomUUID();
				ids.add(clientId.toString());

				// Recording the reset here makes it happen once; without it, every call would
				// return a new UUID.
				getSharedPreferences(context).edit().putBoolean(WAS_USERID_RESET, true).apply();
			}
		} else {
			// no ids in the apk, generate a new tracking id
			UUID clientId = UUID.randomUUID();
			ids.add(clientId.toString());

			if (resetUserId) {
				getSharedPreferences(context).edit().putBoolean(WAS_USERID_RESET, true).apply();
			}
		}

		// The ids are written before the parsed flag, so anything that sees the flag also finds
		// the set.
		setAnalyticsId(ids);
		getSharedPreferences(context).edit().putBoolean(HAS_PARSED_ANALYTICS_IDS, true).apply();

		return ids;
	}

	/**
	 * Builds a social-connect request that logs in with the one-time token as an ONE_TIME_TOKEN
	 * account and allows one silent retry.
	 */
	protected Observable<SocialConnectResource.SocialConnectResp> getSocialConnectObservable(String oneTimeToken) {
		SocialConnectResource.SocialConnectReq req = new SocialConnectResource.SocialConnectReq();
		req.oneTimeToken = oneTimeToken;
		req.accountType = StoreConfigResource.AccountType.ONE_TIME_TOKEN;

		return serviceProvider.performRequest(SocialConnectResource.class,
				req,
				new SilentRetry(1),
				new SwebConfiguration(context));
	}

	/**
	 * Requests the account infos of the current session, with one silent retry.
	 */
	protected Observable<AccountInfoResource.AccountInfoResp> getAccountInfoObservable() {
		return serviceProvider.performRequest(AccountInfoResource.class,
				new AccountInfoResource.AccountInfoReq(),
				new SilentRetry(1),
				new SwebConfiguration(context));
	}

	/**
	 * Emits the first account info after a one-time-token login, or completes empty when the token
	 * was already spent, is absent, or the login did not return OK.
	 */
	public Observable<AccountInfoResource.AccountInfoResp.AccountInfos> getAutoLoginObservable() {
		// Check if we have already spent the token
		if (hasSpentOneTimeToken())
			return Observable.empty();

		String oneTimeToken = getOneTimeToken();
		if (!TextUtils.isEmpty(oneTimeToken)) {

			// Social connect runs only after the session source has read or created a user. The
			// session result itself is ignored.
			return new SessionSource(context)
					.asSource(SessionSource.SessionMode.READ_OR_CREATE_USER, new EmptyHandler())
					.asObservable()
					.flatMap(result -> getSocialConnectObservable(oneTimeToken))
					.flatMap(resp -> {
						// The account-changed broadcast goes out as soon as social connect
						// succeeds, before the account info request.
						if (resp.result == SocialConnectResource.SocialConnectResult.OK) {
							LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AccountService.ACCOUNT_CHANGED_ACTION));
							// An empty or null account info list is filtered out before the map,
							// so the token stays unspent and the next call tries the login again.
							return getAccountInfoObservable()
									.filter(resp1 -> resp1.accountInfos != null && !resp1.accountInfos.isEmpty())
									.map(resp1 -> {
										// Mark the token as spent
										getSharedPreferences(context).edit().putBoolean(HAS_SPENT_TOKEN, true).apply();
										// pick the first info object as we only expect one
										return resp1.accountInfos.get(0);
									});
						} else {
							// The token is not marked spent here either, so a later call retries
							// with the same token.
							Logger.remote().WARNING.log("Could not perform social connect with one time token");
							return Observable.empty();
						}
					});
		} else {
			Logger.local().INFO.log("No one time token in odp apk");
			return Observable.empty();
		}
	}

	/**
	 * Finds the package by scanning every installed application. When no package matches, it
	 * throws NameNotFoundException, which parseFile catches and logs before returning null.
	 */
	private static ApplicationInfo getApplicationInfo(Context context, String packageName) throws PackageManager.NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		for(ApplicationInfo applicationInfo : installedApplications) {
			if(applicationInfo.packageName.equals(packageName)) {
				return applicationInfo;
			}
		}

		throw new PackageManager.NameNotFoundException("No APK with packagename: " + packageName + " was found.");
	}

	/**
	 * Overwrites the whole stored set, so any earlier ids are dropped.
	 */
	public void setAnalyticsId(HashSet<String> ids) {
		getSharedPreferences(context).edit().putStringSet(ANALYTICS_IDS, ids).apply();
	}

	/**
	 * Stores a set holding only this id, replacing all previous ids.
	 */
	public void setAnalyticsId(String id) {
		HashSet<String> idSet = new HashSet<>();
		idSet.add(id);
		setAnalyticsId(idSet);
	}

	private static final Object sLock = new Object();

	/**
	 * Shared by every instance and by the static callers. volatile lets the unlocked first check
	 * below see a fully assigned object.
	 */
	private static volatile WriteToApk writeToApk;

	/**
	 * Never returns null. A failed or missing parse caches an empty WriteToApk, so the APK is read
	 * at most once per process even when reading fails.
	 */
	public static WriteToApk getWriteToApk(Context context) {
		// Double-checked locking
		if (writeToApk == null) {
			synchronized (sLock) {
				if (writeToApk == null) {
					writeToApk = parseFile(context);
					if(writeToApk == null) {
						writeToApk = new WriteToApk();
					}
				}
			}
		}

		return writeToApk;
	}

	public String getUTMSource() {
		WriteToApk writeToApk = getWriteToApk(context);
		return writeToApk != null && writeToApk.utm != null && !TextUtils.isEmpty(writeToApk.utm.source) ? writeToApk.utm.source : null;
	}

	public String getUTMMedium() {
		WriteToApk writeToApk = getWriteToApk(context);
		return writeToApk != null && writeToApk.utm != null && !TextUtils.isEmpty(writeToApk.utm.medium) ? writeToApk.utm.medium : null;
	}

	public String getUTMCampaign() {
		WriteToApk writeToApk = getWriteToApk(context);
		return writeToApk != null && writeToApk.utm != null && !TextUtils.isEmpty(writeToApk.utm.campaign) ? writeToApk.utm.campaign : null;
	}

	public String getGoogleExperiment() {
		WriteToApk writeToApk = getWriteToApk(context);
		// Unlike the UTM getters, an empty experiment string is returned as it is rather than
		// turned into null.
		return writeToApk != null && writeToApk.googleExperiment != null ? writeToApk.googleExperiment : null;
	}

	/**
	 * Gson maps the keys of userdata.json onto these fields by their SerializedName values.
	 */
	public static class WriteToApk {

		@SerializedName("downloadAppId")
		public Integer downloadAppId;

		@SerializedName("oneTimeToken")
		public String oneTimeToken;

		@SerializedName("gaIds")
		public List<String> gaIds;

		@SerializedName("utm")
		public UTM utm;

		@SerializedName("ssl")
		public boolean ssl;

		@SerializedName("apilogs")
		public String apilogs;

		@SerializedName("apicom")
		public String apicom;

		@SerializedName("apistats")
		public String apistats;

		@SerializedName("apicdn")
		public String apicdn;

		@SerializedName("apilog")
		public String apilog;

		@SerializedName("apitsa")
		public String apitsa;

		@SerializedName("googleExperiment")
		public String googleExperiment;

		/**
		 * Nested "utm" object. Each of its three strings is read by one of the UTM getters above.
		 */
		private class UTM {
			@SerializedName("source")
			public String source;

			@SerializedName("medium")
			public String medium;

			@SerializedName("campaign")
			public String campaign;
		}
	}
}
