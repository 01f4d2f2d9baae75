/*
 * Binds the activity manager for WemSubscribeActivity to WemSubscribeManager, which runs a
 * subscription purchase inside a WebView and reports how it ended. onCreate reads the launch
 * extras through IntentWrapper and restores any saved state. On a fresh start it loads a test URL,
 * a prefetched page, or a payment URL from a prepare-purchase request. The WebViewClient checks
 * every page start and resource load for the success or failure callback URI. Success leads to a
 * fresh subscription check that finishes with result 2; failures go through onError, which shows a
 * dialog and finishes with result 3. SMS links on the page are either handed to the system SMS app
 * or sent from the app, and the send result is loaded back into the WebView.
 */
package se.pridatro.market.v2.gui.modules;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dagger.Module;
import dagger.Provides;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.DefaultActivityModule;
import se.pridatro.market.v2.application.DefaultApplicationModule;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.OrderResource;
import se.pridatro.market.v2.com.sweb.requests.PaymentInfoResource;
import se.pridatro.market.v2.com.sweb.requests.PreparePurchaseResource;
import se.pridatro.market.v2.gui.activitys.BaseActivity;
import se.pridatro.market.v2.gui.activitys.purchase.PurchaseActivity;
import se.pridatro.market.v2.gui.activitys.purchase.WemSubscribeActivity;
import se.pridatro.market.v2.gui.dialogs.PushPopupDialogManager;
import se.pridatro.market.v2.gui.fragments.SelectSimCardFragmentDialog;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.gui.managers.BaseActivityManager;
import se.pridatro.market.v2.gui.managers.SystemLauncherActivityManager;
import se.pridatro.market.v2.gui.managers.UserRetentionManager;
import se.pridatro.market.v2.gui.util.ErrorDialog;
import se.pridatro.market.v2.model.data.StoreConfigData;
import se.pridatro.market.v2.model.data.SubscriptionClubListData;
import se.pridatro.market.v2.model.errorhandler.SilentRetry;
import se.pridatro.market.v2.model.errorhandler.gui.BlockingActionErrorHandler;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.model.sources.SubscriptionClubStatusSource;
import se.pridatro.market.v2.services.account.AccountService;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerNames;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackerParameterName;
import se.pridatro.market.v2.services.applandtracker.PridatroTrackingParameter;
import se.pridatro.market.v2.services.applandtracker.TrackingType;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.services.language.LanguageService;
import se.pridatro.market.v2.services.subscription.SubscriptionPagePrefetcher;
import se.pridatro.market.v2.services.zones.ZoneService;
import se.pridatro.market.v2.util.NetworkUtils;
import se.pridatro.market.v2.util.SmsUtil;
import se.pridatro.market.v2.util.WebViewUtil;
import se.pridatro.market.v2.util.resultset.Result;
import se.pridatro.market.v2.util.rx.Combined;

/**
 * overrides = true lets the bindings here replace bindings of the same type from the included
 * default modules, which is how provideActivityManager below takes effect for
 * WemSubscribeActivity.
 */
@Module(includes = {DefaultActivityModule.class, DefaultApplicationModule.class}, overrides = true, injects = WemSubscribeActivity.class)
public class WemSubscribeActivityModule {

    // Supplies the injected WemSubscribeManager wherever an ActivityManager is requested in this
    // activity's graph; Dagger builds the manager through its @Inject constructor.
    @Provides
    ActivityManager provideActivityManager(WemSubscribeManager activityManager) {
        return activityManager;
    }

    // Holds all state for one subscription attempt: the view state, the callback URIs that mark
    // the end of the web flow, the pending SMS URL and the chosen SIM. It is also the listener for
    // the SIM picker and receives the choice in simCardSelected.
    public static class WemSubscribeManager extends BaseActivityManager implements SelectSimCardFragmentDialog.SimCardSelectListener {
        private static final String TAG = WemSubscribeManager.class.getSimpleName();

        /**
         * Only the two HAS_FINISHED states trigger work in changeViewState. The state is saved by
         * ordinal, so reordering these constants changes how saved bundles are restored.
         */
        private enum ViewState {
            LOGIN_WEM, ERROR_STATE, HAS_FINISHED_PAYMENT_IS_NOT_ELIGIBLE, HAS_FINISHED_PAYMENT_IS_ELIGIBLE
        }

        /**
         * Bundle keys written by onSaveInstanceState and read back in onCreate. Each is written
         * only when its value is set, so onCreate checks containsKey before reading.
         */
        private static final String CURRENT_VIEW_STATE_KEY = "CURRENT_VIEW_STATE";
        private static final String SMS_URL = "SMS_URL";
        private static final String AppId = "AppId";
        private static final String AppPackageName = "AppPackageName";
        private static final String AppTitle = "AppTitle";
        private static final String TrackingStartTime = "TrackingStartTime";
        private static final String HasStopped = "HasStopped";

        /**
         * Zero is used as two sentinels. As a string resource id it means "use the generic error
         * text"; as an appId it means no app is attached to this purchase. IntentWrapper's appId
         * default is also 0.
         */
        private static final int DEFAULT_MESSAGE = 0;

        private StoreConfigData.SubscriptionClubData subscriptionClubData;
        private ViewState currentViewState;

        private WebView webView;
        private View webViewCoverView;
        private View progressBar;

        private int appId;
        private String appPackageName;
        private String appTitle;
        /**
         * Epoch millis at which the subscribe flow started. onPageFinished uses it once for a
         * load-time measurement and then sets it to 0.
         */
        private Long trackingStartTime;

        protected GoogleAnalyticTracker googleAnalyticTracker;
        /**
         * Substrings that mark the end of the web payment flow; any page start or resource load
         * whose URL contains one of them ends the flow. They are set before a URL is loaded, from
         * the test fragments, the prefetched values or the prepare-purchase response.
         */
        private String successCallbackUri;
        private String failureCallbackUri;
        /**
         * Static, so all manager instances and any outside subscriber share one stream of (club,
         * result) pairs; as a PublishSubject it delivers each pair only to observers subscribed at
         * that moment. Ok is sent when the success URI is reached, and NotOk on back press, on the
         * failure URI and on dismissal of the error dialog.
         */
        protected static PublishSubject<Combined.Pair<String, PurchaseActivity.PurchaseResult>> status = PublishSubject.create();

        /**
         * Latch that lets only the first callback hit be handled, since onPageStarted and
         * onLoadResource can both see the same URL. Nothing resets it during the activity's life.
         */
        private boolean hasReachedACallbackUrl;
        private SmsUtil.SmsHandler smsReceiver;
        private String smsUrl;

        private WebViewUtil webViewUtil;

        private final SubscriptionClubStatusSource subscriptionClubStatusSource;
        /**
         * Request code sent with the SMS permission request and matched in
         * onRequestPermissionsResult.
         */
        private static final int SMS_PERMISSION_REQUEST_CODE = 42;

        @Inject
        protected NetworkUtils networkUtils;

        /**
         * Null until the user picks a SIM in the picker; once set, askSendSms skips the picker and
         * reuses it.
         */
        private Integer simUsedForSms = null;
        /**
         * Set in onStop and saved in the bundle. While true, onStart re-checks the subscription
         * status, which covers the user leaving for the SMS app and coming back. Nothing clears
         * it, so every later start re-checks.
         */
        private boolean hasStopped = false;

        private IntentWrapper wemSubscribeIntentWrapper;

        /**
         * Start time of each URL seen in onPageStarted, keyed by the exact URL string.
         * onPageFinished uses it to report per-URL load time; a repeated URL overwrites its entry.
         */
        private Map<String, Long> urlStartTimes = new HashMap<>();

        /**
         * Most collaborators go to the base manager; only the status source, the WebView helper
         * and the intent wrapper are kept here. networkUtils is field-injected after construction,
         * so it is not yet set inside the constructor.
         */
        @Inject
        public WemSubscribeManager(Activity activity, SystemLauncherActivityManager systemLauncherActivityManager, PushPopupDialogManager pushPopupDialogManager, UserRetentionManager userRetentionManager, GoogleAnalyticTracker googleAnalyticTracker, WebViewUtil webViewUtil, Provider<ImageLoader> imageLoaderProvider, SubscriptionClubStatusSource subscriptionClubStatusSource, PridatroTracker pridatroTracker, Provider<SettingSource> settingSourceProvider, LanguageService languageService, ZoneService zoneService, IntentWrapper wemSubscribeIntentWrapper) {
            super(activity, systemLauncherActivityManager, pushPopupDialogManager, userRetentionManager, googleAnalyticTracker, imageLoaderProvider, pridatroTracker, settingSourceProvider, languageService, zoneService);
            this.subscriptionClubStatusSource = subscriptionClubStatusSource;
            this.webViewUtil = webViewUtil;
            this.wemSubscribeIntentWrapper = wemSubscribeIntentWrapper;
        }

        @Override
        public int getContentView() {
            return R.layout.activity_wem_subscribe;
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Fills the wrapper's slots from the launch intent; the get() calls below depend on
            // this running first.
            wemSubscribeIntentWrapper.read(activity.getIntent());

            appId = wemSubscribeIntentWrapper.appId.get();
            appPackageName = wemSubscribeIntentWrapper.appPackageName.get();
            appTitle = wemSubscribeIntentWrapper.appTitle.get();
            trackingStartTime = wemSubscribeIntentWrapper.trackingStartTime.get();
            subscriptionClubData = wemSubscribeIntentWrapper.subscriptionClubData.get();
            // A string resource id; null or 0 means the launcher passed no error.
            Integer errorMessage = wemSubscribeIntentWrapper.errorMessage.get();

            // When the launcher passes an error, the purchase flow is skipped. Views are bound,
            // the progress cover is shown, and onError shows the dialog that finishes with result
            // 3. Saved state is not read on this path.
            if (errorMessage != null && errorMessage != DEFAULT_MESSAGE) {
                initAndRefreshLayout();
                setDefaultWebViewProperties(webView);
                showProgressBar(View.VISIBLE);
                onError("Error passed in via Intent", errorMessage);
                return;
            }

            // On recreation, saved values override the intent extras read above. Example: a saved
            // AppTitle replaces the intent's appTitle, while AppId is not saved when it was 0, so
            // the intent value stays.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(CURRENT_VIEW_STATE_KEY)) {
                    // The state was stored as its ordinal, so values()[n] maps it back; this
                    // depends on the enum order staying the same between save and restore.
                    currentViewState = ViewState.values()[savedInstanceState.getInt(CURRENT_VIEW_STATE_KEY)];
                }
                if (savedInstanceState.containsKey(SMS_URL)) {
                    smsUrl = savedInstanceState.getString(SMS_URL);
                }
                if (savedInstanceState.containsKey(AppId)) {
                    appId = savedInstanceState.getInt(AppId);
                }
                if (savedInstanceState.containsKey(AppPackageName)) {
                    appPackageName = savedInstanceState.getString(AppPackageName);
                }
                if (savedInstanceState.containsKey(AppTitle)) {
                    appTitle = savedInstanceState.getString(AppTitle);
                }
                if (savedInstanceState.containsKey(TrackingStartTime)) {
                    trackingStartTime = savedInstanceState.getLong(TrackingStartTime);
                }
                if (savedInstanceState.containsKey(HasStopped)) {
                    hasStopped = savedInstanceState.getBoolean(HasStopped, false);
                }
            } else {
                // A fresh start begins at LOGIN_WEM and tracks the verification-initiated event.
                // Recreation takes the branch above, so the event is not tracked again then.
                currentViewState = ViewState.LOGIN_WEM;
                trackEvent(PridatroTrackerNames.SUBSCRIPTION_VERIFICATIONINITIATED);

            }

            // Only LOGIN_WEM starts loading the page; any other restored state just rebinds the
            // views. The changeViewState call after the switch re-runs the handler for a restored
            // HAS_FINISHED state, so the activity finishes or shows the error again. A restored
            // ERROR_STATE shows nothing.
            switch (currentViewState) {
                case LOGIN_WEM:
                    initAndRefreshLayout();
                    loadWem();
                    break;
                default:
                    initAndRefreshLayout();
                    break;
            }
            changeViewState(currentViewState);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs only after the activity has been stopped at least once. The status is fetched
            // uncached with SilentRetry(3) and observed on the main thread; if the account is
            // subscribed to any club, the flow moves to the eligible state and finishes with
            // result 2. A failed or negative check only hides the progress cover.
            if (hasStopped) {
                showProgressBar(View.VISIBLE);
                subscriptionClubStatusSource.asObservable(SubscriptionClubStatusSource.CachePolicy.NOT_CACHED, new SilentRetry(3))
                        .asObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(responseResult -> {
                            if (responseResult.isSuccess() && responseResult.get().isSubscribedToAnyClub()) {
                                changeViewState(ViewState.HAS_FINISHED_PAYMENT_IS_ELIGIBLE);
                            }
                            showProgressBar(View.GONE);
                        }, error -> {
                            Logger.remote().ERROR.log(error);
                            showProgressBar(View.GONE);
                        });
            }
        }

        @Override
        public void onStop() {
            // Records that the user left the screen, for example for the SMS app, so the next
            // onStart re-checks the subscription.
            hasStopped = true;
            super.onStop();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Each value is written only when set, matching the containsKey checks in onCreate.
            // appId 0 and empty strings are left out, so the intent extras stay in effect on
            // restore.
            if (currentViewState != null) {
                outState.putInt(CURRENT_VIEW_STATE_KEY, currentViewState.ordinal());
            }
            if (!TextUtils.isEmpty(smsUrl)) {
                outState.putString(SMS_URL, smsUrl);
            }
            if (appId != DEFAULT_MESSAGE) {
                outState.putInt(AppId, appId);
            }
            if (!TextUtils.isEmpty(appPackageName)) {
                outState.putString(AppPackageName, appPackageName);
            }
            if (!TextUtils.isEmpty(appTitle)) {
                outState.putString(AppTitle, appTitle);
            }
            if (trackingStartTime != null) {
                outState.putLong(TrackingStartTime, trackingStartTime);
            }
            outState.putBoolean(HasStopped, hasStopped);
        }


        /**
         * Adds package name, app id and title only when all three are present. If any is missing
         * (appId 0 or an empty string), the event is sent with no parameters rather than partial
         * ones.
         */
        private void trackEvent(String eventName) {
            if (appId == DEFAULT_MESSAGE || TextUtils.isEmpty(appPackageName) || TextUtils.isEmpty(appTitle)) {
                pridatroTracker.track(TrackingType.EVENT, eventName);
            } else {
                pridatroTracker.track(TrackingType.EVENT, eventName,
                        new PridatroTrackingParameter(PridatroTrackerParameterName.PACKAGE_NAME, appPackageName),
                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_ID, Integer.toString(appId)),
                        new PridatroTrackingParameter(PridatroTrackerParameterName.APP_NAME, appTitle)
                );
            }
        }

        /**
         * Must run before any use of showProgressBar or the WebView, since those fields stay null
         * until they are set here.
         */
        private void initAndRefreshLayout() {
            webView = (WebView) activity.findViewById(R.id.webView);
            webViewCoverView = activity.findViewById(R.id.webViewCoverView);
            progressBar = activity.findViewById(R.id.payment_progress_bar);
        }

        @Override
        public boolean onBackPressed() {
            status.onNext(new Combined.Pair<>(subscriptionClubData.club, PurchaseActivity.PurchaseResult.NotOk));
            return super.onBackPressed();
        }

        /**
         * Stores the state first so onSaveInstanceState sees it, then runs the handler for the two
         * finished states. LOGIN_WEM and ERROR_STATE need no action here.
         */
        private void changeViewState(ViewState viewState) {
            currentViewState = viewState;
            switch (currentViewState) {
                case HAS_FINISHED_PAYMENT_IS_NOT_ELIGIBLE:
                    onPaymentCompletedIsNotEligble();
                    break;
                case HAS_FINISHED_PAYMENT_IS_ELIGIBLE:
                    onPaymentCompletedIsEligble();
                    break;
                default:
                    break;
            }
        }

        /**
         * Tracks the failed verification and goes through onError, which then sets ERROR_STATE;
         * the state ends as ERROR_STATE, not this one.
         */
        private void onPaymentCompletedIsNotEligble() {
            trackEvent(PridatroTrackerNames.SUBSCRIPTION_VERIFICATIONFAILED);
            onError("onPaymentCompletedIsNotEligble", R.string.Could_not_verify_your_subscription_Please_try_again_later);
        }

        /**
         * The success event is tracked even when the activity is already finishing; only setting
         * result 2 and finishing are skipped then.
         */
        private void onPaymentCompletedIsEligble() {
            trackEvent(PridatroTrackerNames.SUBSCRIPTION_VERIFICATIONSUCCESS);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().setResult(2);
            getActivity().finish();
        }

        /**
         * With no connection the flow does not start. A message dialog appears and the progress
         * cover is hidden, leaving the activity open with an empty WebView.
         */
        private void loadWem() {
            if (networkUtils.hasInternetConnection()) {
                initWEMPaymentFlow();
            } else {
                showMessageAndRemoveProgressBar(R.string.Could_not_verify_subscription_Please_check_your_internet_connection_and_try_again);
            }
        }

        private void showMessageAndRemoveProgressBar(int messageRId) {
            new ErrorDialog(getContext()).show(messageRId);
            showProgressBar(View.GONE);
        }

        /**
         * Blanks the WebView so the failed page is not left on screen, then finishes the activity
         * from the dialog's callback.
         */
        private void showMessageAndExit(int messageRId) {
            webView.loadData("<html></html>", "text/html", null);
            new ErrorDialog(getContext()).show(messageRId, () -> activity.finish());
        }

        /**
         * The progress bar and the cover view always share one visibility; both must be bound by
         * initAndRefreshLayout first.
         */
        private void showProgressBar(int visibility) {
            progressBar.setVisibility(visibility);
            webViewCoverView.setVisibility(visibility);
        }

        /**
         * Settings for the payment page: JavaScript and DOM storage on, pages fitted to a wide
         * viewport, form data not saved, and WebViewUtil's client marker added to the user agent.
         * Clearing history keeps back navigation from returning to earlier pages.
         */
        private void setDefaultWebViewProperties(WebView webViewParam) {
            webViewParam.setVerticalScrollBarEnabled(false);
            webViewParam.setHorizontalScrollBarEnabled(false);
            webViewParam.getSettings().setDomStorageEnabled(true);
            webViewParam.getSettings().setJavaScriptEnabled(true);
            webViewParam.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webViewUtil.appendPridatroClientToUserAgent(webViewParam);
            webViewParam.getSettings().setLoadWithOverviewMode(true);
            webViewParam.getSettings().setUseWideViewPort(true);
            webViewParam.getSettings().setSaveFormData(false);
            webViewParam.getSettings().setDomStorageEnabled(true);
            webViewParam.clearHistory();
        }

            /**
             * Installs the WebViewClient, which watches for the callback URIs, intercepts sms and
             * non-web links and maps load errors. It then chooses the first URL to load: a test
             * URL from the intent, a new prepare-purchase request, or the prefetched page.
             */
            private void initWEMPaymentFlow() {
            setDefaultWebViewProperties(webView);
            showProgressBar(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient() {

                // Matches by substring, so a callback URI can appear anywhere in the URL,
                // including as a fragment. On success it hides the WebView, emits Ok, sends
                // ACCOUNT_CHANGED_ACTION as a local broadcast, then checks the status again. On
                // failure it shows the error dialog and emits NotOk. Both branches set the latch
                // so later loads are ignored.
                private void checkForCallbackUrls(WebView view, String url) {
                    Logger.local().VERBOSE.log("checkForCallbackUrls: "+url);
                    if (!TextUtils.isEmpty(successCallbackUri) && url.contains(successCallbackUri) && !hasReachedACallbackUrl) {
                        hasReachedACallbackUrl = true;
                        showProgressBar(View.VISIBLE);
                        view.setVisibility(View.GONE);
                        status.onNext(new Combined.Pair<>(subscriptionClubData.club, PurchaseActivity.PurchaseResult.Ok));
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(AccountService.ACCOUNT_CHANGED_ACTION));
                        // Reaching the success URI is not taken as proof of the subscription.
                        // Eligible or not-eligible is decided by whether the fresh status lists
                        // any club, and stream errors go to onError with the generic message.
                        getSubscriptionStatusObservable()
                                .subscribe(subscription -> {
                                    if (subscription.isSubscribedToAnyClub()) {
                                        changeViewState(ViewState.HAS_FINISHED_PAYMENT_IS_ELIGIBLE);
                                    } else {
                                        changeViewState(ViewState.HAS_FINISHED_PAYMENT_IS_NOT_ELIGIBLE);
                                    }
                                    view.stopLoading();
                                }, error -> {
                                    onError(error, DEFAULT_MESSAGE);
                                });
                    } else if (!TextUtils.isEmpty(failureCallbackUri) && url.contains(failureCallbackUri) && !hasReachedACallbackUrl) {
                        onError("Failure uri from WEM", R.string.Could_not_subscribe_Please_try_later);
                        hasReachedACallbackUrl = true;
                        status.onNext(new Combined.Pair<>(subscriptionClubData.club, PurchaseActivity.PurchaseResult.NotOk));
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Once a callback URI has been reached, the WebView stays hidden and the
                    // progress cover stays up until the status check resolves. Before that, every
                    // finished page shows the WebView.
                    if (!hasReachedACallbackUrl) {
                        webView.setVisibility(View.VISIBLE);
                        showProgressBar(View.GONE);
                    }

                    // Reports the time since this URL's onPageStarted. A finished URL that never
                    // had a start entry reports nothing.
                    if (urlStartTimes.containsKey(url)) {
                        pridatroTracker.trackTime(PridatroTrackerNames.COMPONENTLOADINGTIME, PridatroTrackerNames.WEM_SUBSCRIBE_FETCH_URL, System.currentTimeMillis() - urlStartTimes.get(url));
                    }

                    //Track time to load initial subscribe page.
                    if (trackingStartTime > 0 && System.currentTimeMillis() > trackingStartTime) {
                        // Example: started at 10,000 ms and first finished at 12,500 ms gives
                        // 2,500 ms. Resetting to 0 makes the first condition fail afterwards, so
                        // only the first finished page is measured. A start time in the future is
                        // skipped.
                        long loadingTime = System.currentTimeMillis() - trackingStartTime;
                        pridatroTracker.trackTime(PridatroTrackerNames.LOADINGTIME, PridatroTrackerNames.SUBSCRIBE, loadingTime);
                        trackingStartTime = 0L;
                    }
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Every navigation raises the progress cover and is checked for callback URIs
                    // before its start time is stored.
                    super.onPageStarted(view, url, favicon);
                    showProgressBar(View.VISIBLE);
                    checkForCallbackUrls(view, url);
                    urlStartTimes.put(url, System.currentTimeMillis());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url == null) {
                        return false;
                    } else if (url.startsWith("sms")) {
                        smsUrl = url;
                        if (!smsUrl.startsWith("sms://")) {
                            smsUrl = smsUrl.replaceFirst("^smsto:|^sms:", "sms://");
                        }

                        String targetMsisdn = Uri.parse(smsUrl).getHost();
                        String smsMessage = Uri.parse(smsUrl).getQueryParameter("body");
                        // Without a body no SMS can be built, so the flow ends in the error
                        // dialog.
                        if (smsMessage == null) {
                            onError("Sms url is missing query parameter 'body': " + smsUrl, R.string.Unknown_error_Try_again_later);
                            return true;
                        }

                        if (!TextUtils.isEmpty(targetMsisdn) && PhoneNumberUtils.isWellFormedSmsAddress(targetMsisdn)) {

                            SmsUtil smsUtil = new SmsUtil();
                            // There are three paths. If the manifest does not declare the SMS
                            // permissions, the number and text go to the system SMS app via
                            // ACTION_SENDTO. If they are declared but not granted, four
                            // permissions are requested and the flow resumes in
                            // onRequestPermissionsResult. If they are granted, askSendSms confirms
                            // and sends from the app.
                            if (!hasSmsPermissionInManifest()) {
                                Uri smsUri = Uri.parse("smsto:" + targetMsisdn);
                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                                smsIntent.putExtra("sms_body", smsMessage);
                                getContext().startActivity(smsIntent);
                            } else if (!smsUtil.hasSmsReadAndSendPermission(getActivity())) {
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                                                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, SMS_PERMISSION_REQUEST_CODE);
                            } else {
                                askSendSms();
                            }

                        } else {
                            onError("Target sms number is not well formed: " + smsUrl, R.string.Unknown_error_Try_again_later);
                        }

                        return true;
                    } else if (!URLUtil.isNetworkUrl(url) || url.startsWith("appstore") || url.startsWith("http://deeplink.store.example/") || url.startsWith("https://deeplink.store.example/")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.remote().ERROR.log(e);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    // Callback URIs can also arrive as subresource loads that never start a page,
                    // so they are checked here too; the latch in checkForCallbackUrls prevents
                    // handling them twice.
                    checkForCallbackUrls(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Leaves the decision to proceed or cancel to WebViewUtil.handleSSLError; the
                    // SslError details are not passed on.
                    WebViewUtil.handleSSLError(getContext(), handler);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Connection, host lookup and I/O failures are treated as connectivity
                    // problems and logged at INFO. Any other code is logged as ERROR and gets a
                    // generic message. Both cases blank the page and show a dialog that finishes
                    // the activity.
                    if (errorCode == ERROR_CONNECT
                            || errorCode == ERROR_HOST_LOOKUP
                            || errorCode == ERROR_IO) {
                        Logger.remote().INFO.log("Failed to load page: " + failingUrl + " " + description + " " + errorCode);
                        showMessageAndExit(R.string.Please_check_your_internet_connection_and_try_again);
                    } else {
                        Logger.remote().ERROR.log("Failed to load page: " + failingUrl + " " + description + " " + errorCode);
                        showMessageAndExit(R.string.Something_went_wrong_Try_again_later);
                    }
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Only main-frame failures are forwarded to the older overload, so a failing
                    // image or script on the page does not end the flow.
                    if (request.isForMainFrame()) {
                        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                    }
                }
            });

            // Values stored by SubscriptionPagePrefetcher from an earlier prefetch of the
            // subscribe page.
            String webContentUrl = SubscriptionPagePrefetcher.getStoredWebpageUrl(getContext());
            String storedSuccess = SubscriptionPagePrefetcher.getStoredSuccessCallbackUri(getContext());
            String storedFailure = SubscriptionPagePrefetcher.getStoredFailureCallbackUri(getContext());
            SubscriptionPagePrefetcher.getStoredIsExternal(getContext());
            boolean shouldRefresh = SubscriptionPagePrefetcher.shouldRefresh(getContext());

            String testUrl = wemSubscribeIntentWrapper.startUrl.get();

            // A test URL from the intent takes priority and uses the fixed #odpa fragments as
            // callback markers. Otherwise a new prepare-purchase request is made if the prefetcher
            // asks for a refresh or any of the three stored values is empty. The prefetched page
            // is loaded only when all three are present and no refresh is needed; the stored data
            // is cleared first, so it is used at most once.
            if (!testUrl.isEmpty()) {
                this.successCallbackUri = "#odpa-success";
                this.failureCallbackUri = "#odpa-failure";

                Logger.local().VERBOSE.log("Loading url: "+testUrl);
                webView.loadUrl(testUrl);
            } else if (shouldRefresh || TextUtils.isEmpty(webContentUrl) || TextUtils.isEmpty(storedSuccess) || TextUtils.isEmpty(storedFailure)) {
                performPreparePurchase();
            } else {
                SubscriptionPagePrefetcher.clear(getContext());
                this.successCallbackUri = storedSuccess;
                this.failureCallbackUri = storedFailure;
                webView.loadUrl(webContentUrl);
            }
        }

        /**
         * Checks the permissions declared in the manifest through SmsUtil; whether they are
         * granted at runtime is checked separately by hasSmsReadAndSendPermission.
         */
        private boolean hasSmsPermissionInManifest() {
            return SmsUtil.Companion.hasSmsPermissionInManifest(getContext());
        }

        /**
         * Asks the backend for payment options for this club subscription. appId is sent only when
         * it is nonzero, so a purchase started without an app leaves it out. The response is
         * handled on the main thread in onPreparePurchaseSuccess, and request errors go to onError
         * with the generic message.
         */
        private void performPreparePurchase() {
            PreparePurchaseResource.PreparePurchaseReq preparePurchaseReq = new PreparePurchaseResource.PreparePurchaseReq();
            preparePurchaseReq.productType = PaymentInfoResource.ProductType.Subscription;

            PaymentInfoResource.ProductInfo prodInfo = new PaymentInfoResource.ProductInfo();
            prodInfo.subscriptionType = PaymentInfoResource.SubscriptionType.Subscription_Club;
            prodInfo.subscriptionId = subscriptionClubData.club;
            if (appId != DEFAULT_MESSAGE) {
                prodInfo.appId = appId;
            }
            preparePurchaseReq.productInfo = prodInfo;

            new PreparePurchaseResource().getService(new SwebConfiguration(getContext())).performRequest(preparePurchaseReq)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onPreparePurchaseSuccess, error -> onError(error, DEFAULT_MESSAGE));
        }

        /**
         * An uncached status stream with BlockingActionErrorHandler. Result.asThrows is applied so
         * subscribers receive the club list itself. It is observed on the main thread because
         * callers update views.
         */
        private Observable<SubscriptionClubListData.SubscriptionClubList> getSubscriptionStatusObservable() {
            return subscriptionClubStatusSource.asObservable(SubscriptionClubStatusSource.CachePolicy.NOT_CACHED, new BlockingActionErrorHandler(getContext()))
                    .asObservable()
                    .compose(Result.asThrows())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        private void onPreparePurchaseSuccess(PreparePurchaseResource.PreparePurchaseResp preparePurchaseResp) {
            // An account that already has the subscription gets an error dialog instead of a
            // payment page.
            if (preparePurchaseResp.orderResult == OrderResource.OrderResult.AlreadyPurchased) {
                showProgressBar(View.GONE);
                onError("User is already subscribed", R.string.You_are_already_a_subscriber_Please_try_again);
                return;
            }

            // Uses the first entry that is a WemPayment with a page URI and both callback URIs;
            // entries missing any of these are skipped, since the flow needs both callbacks to
            // detect its end. Example: if entry 0 lacks a failureCallbackUri and entry 1 is
            // complete, entry 1 is used.
            PreparePurchaseResource.PreparePurchaseResp.PreparePurchaseInfo useThisPaymentInfo = null;
            for (PreparePurchaseResource.PreparePurchaseResp.PreparePurchaseInfo info : preparePurchaseResp.preparePurchaseInfo) {
                if (info != null
                        && info.paymentAction != null
                        && !TextUtils.isEmpty(info.paymentAction.uri)
                        && !TextUtils.isEmpty(info.paymentAction.failureCallbackUri)
                        && !TextUtils.isEmpty(info.paymentAction.successCallbackUri)
                        && info.paymentMethod == PaymentInfoResource.PaymentMethod.WemPayment) {
                    useThisPaymentInfo = info;
                    break;
                }
            }

            // The callback URIs are set before loadUrl so the first page events are already
            // checked against them. With no usable entry, the flow ends in the error dialog.
            if (useThisPaymentInfo != null) {
                successCallbackUri = useThisPaymentInfo.paymentAction.successCallbackUri;
                failureCallbackUri = useThisPaymentInfo.paymentAction.failureCallbackUri;
                String paymentHtml = useThisPaymentInfo.paymentAction.uri;
                webView.loadUrl(paymentHtml);
            } else {
                onError("No URI configured for payment ", R.string.Unknown_error_Try_again_later);
            }
        }

        /**
         * Every failure ends here. It always tracks the failed event, sets ERROR_STATE and logs
         * remotely: exceptions are logged with their stack, any other object by its string form.
         * The dialog is shown only while the activity is alive. Resource 0, or a resource that
         * resolves to an empty string, gives the generic unknown-error text; otherwise the given
         * resource is shown.
         */
        private void onError(Object error, @StringRes int errormessageResId) {
            trackEvent(PridatroTrackerNames.SUBSCRIPTION_VERIFICATIONFAILED);
            changeViewState(ViewState.ERROR_STATE);
            if (error != null && error instanceof Exception) {
                Logger.remote().ERROR.log("Onboarding Subscription error", (Exception) error);
            } else {
                Logger.remote().ERROR.log("Onboarding Subscription error: " + error);
            }

            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            String message = activity.getString(R.string.Unknown_error_Try_again_later);
            if (errormessageResId != DEFAULT_MESSAGE) {
                String customString = activity.getString(errormessageResId);
                if (!TextUtils.isEmpty(customString)) {
                    message = customString;
                }
            }

            // Back presses and outside taps do not close the dialog; OK is the only way out, and
            // it emits NotOk, sets result 3 and finishes.
            new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        status.onNext(new Combined.Pair<>(subscriptionClubData.club, PurchaseActivity.PurchaseResult.NotOk));
                        activity.setResult(3);
                        activity.finish();
                    })
                    .show();
        }

        /**
         * On a dual-SIM device with no SIM chosen yet, the picker is shown and sending continues
         * in simCardSelected. Otherwise a dialog asks for confirmation before sending. OK sends
         * with the chosen SIM, which is null when none was chosen on a single-SIM device. Cancel
         * falls back to the system SMS app through userDidNotApproveSms.
         */
        private void askSendSms() {
            if (simUsedForSms == null && new SmsUtil().isDualSim()) {
                SelectSimCardFragmentDialog dialog = new SelectSimCardFragmentDialog();
                dialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), "dialog");
            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.We_will_now_attempt_to_send_and_sms)
                        .setPositiveButton(R.string.OK,
                                (dialog, which) -> sendSms(simUsedForSms))
                        .setNegativeButton(R.string.Cancel,
                                (dialog, which) -> userDidNotApproveSms())
                        .setCancelable(false).show();
            }
        }

        @Override
        public void simCardSelected(int simCard) {
            this.simUsedForSms = simCard;
            sendSms(simCard);
        }

        /**
         * Unregisters any earlier receiver first, so only one handler waits for a send result.
         * Success and failure both load SmsUtil's callback URL into the WebView, where the page
         * flow and the callback URI checks go on; an empty callback URL leaves the page unchanged.
         */
        private void sendSms(Integer simCard) {
            unregisterSmsReceiver();
            smsReceiver = new SmsUtil().sendSms(this.getActivity(), simCard, smsUrl, new SmsUtil.ISmsCallback() {
                @Override
                public void onSuccess(String callbackUrl) {
                    if (!TextUtils.isEmpty(callbackUrl)) {
                        webView.loadUrl(callbackUrl);
                    }
                }

                @Override
                public void onFailure(String callbackUrl) {
                    if (!TextUtils.isEmpty(callbackUrl)) {
                        webView.loadUrl(callbackUrl);
                    }
                }
            });
        }

        private void userDidNotApproveSms() {
            if (!smsUrl.startsWith("sms://")) {
                smsUrl = smsUrl.replace("sms:", "sms://");
            }

            String targetMsisdn = Uri.parse(smsUrl).getHost();
            String smsMessage = Uri.parse(smsUrl).getQueryParameter("body");
            if (smsMessage == null) {
                onError("Sms url is missing query parameter 'body': " + smsUrl, R.string.Unknown_error_Try_again_later);
                return;
            }
            if (TextUtils.isEmpty(targetMsisdn) || !PhoneNumberUtils.isWellFormedSmsAddress(targetMsisdn)) {
                onError("Target sms number is not well formed: " + smsUrl, R.string.Unknown_error_Try_again_later);
                return;
            }

            Uri smsUri = Uri.parse("smsto:" + targetMsisdn);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            smsIntent.putExtra("sms_body", smsMessage);
            getContext().startActivity(smsIntent);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == SMS_PERMISSION_REQUEST_CODE) {
                SmsUtil smsUtil = new SmsUtil();
                if (smsUtil.hasSmsReadAndSendPermission(this.getActivity())) {
                    askSendSms();
                } else {
                    userDidNotApproveSms();
                }
            }
        }

        /**
         * Synchronized, and it sets the field to null, so calls from both sendSms and onDestroy
         * unregister a receiver at most once.
         */
        private synchronized void unregisterSmsReceiver() {
            if (smsReceiver != null) {
                smsReceiver.unregister(getActivity());
                smsReceiver = null;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases any receiver still waiting for an SMS result when the activity is
            // destroyed.
            unregisterSmsReceiver();
        }
    }

    // Typed view of the launch intent for WemSubscribeActivity. Each Slot names an extra key and a
    // default value, and onCreate reads them with get() after read(intent).
    public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {
        @Override
        public Class<?> getActivityClass() {
            return WemSubscribeActivity.class;
        }

        /**
         * Needed by the flow: its club id is sent in the prepare-purchase request and in every
         * status pair.
         */
        public Slot<StoreConfigData.SubscriptionClubData> subscriptionClubData =  new Slot<>(
                this, StoreConfigData.SubscriptionClubData.class, "subscriptionClubData", null);
        /**
         * The default 0 equals DEFAULT_MESSAGE, the "no app" value checked by trackEvent and
         * performPreparePurchase.
         */
        public Slot<Integer> appId =  new Slot<>(
                this, Integer.class, "appId", 0);
        public Slot<String> appTitle = new Slot<>(
                this, String.class, "appTitle", "");
        public Slot<String> appPackageName = new Slot<>(
                this, String.class, "appPackageName", "");
        /**
         * 0 turns off the initial load-time measurement in onPageFinished.
         */
        public Slot<Long> trackingStartTime = new Slot<>(
                this, Long.class, "trackingStartTime", 0L);
        /**
         * A string resource id. Null or 0 means no error; any other value makes onCreate show that
         * message and exit.
         */
        public Slot<Integer> errorMessage = new Slot<>(
                this, Integer.class, "errorMessage", null);
        /**
         * Empty means use the normal prefetch or prepare-purchase path. Any other value is loaded
         * directly with the #odpa fragment callbacks.
         */
        public Slot<String> startUrl = new Slot<>(
                this, String.class, "startUrl", "");

        @Inject
        public IntentWrapper(ZoneService zoneService) {
            super(zoneService);
        }
    }
}
